package com.ralvivan.support.porting;

import com.ralvivan.support.util.BusyBox;

import com.ralvivan.support.standin.BoardRoot;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Map;

/**
 * Picks the product by pt.label and lays out the board root (BoardRoot) with the directories of
 * the nodes and the shell agent from stubs/test.
 */
public final class TestBoard {

    public static File node(String path) {
        return new File(BusyBox.boardPath(path));
    }

    public static String read(String path) {
        return BusyBox.cat(path).trim();
    }

    /**
     * Drops every function hold of this process and the detected product, so the next test (of any
     * class in this sandbox) starts from a board with nothing powered.
     */
    public static void release() throws Exception {
        Field held = MockMutexByLsc.class.getDeclaredField("HELD_HERE");
        held.setAccessible(true);
        for (Object mutex : new ArrayList<Object>(((Map<?, ?>) held.get(null)).values())) {
            ((MockMutexByLsc) mutex).unLock();
        }
        Field f = SystemOper.class.getDeclaredField("mSysOper");
        f.setAccessible(true);
        f.set(null, null);
    }

    public static void use(String ptLabel) throws Exception {
        release();
        BoardRoot.of(ptLabel, "/sys/devices/soc/soc:xt_dev", "/sys/devices/soc/soc:scan_se955",
                "/sys/devices/soc.0/xt_dev.72", "/sys/senter_ctrl", "/proc/net", "/d", "/dev/socket", "/data", "/system/bin");
        BusyBox.echo(" ", "/proc/net/dev");
        Files.copy(Paths.get("stubs/test/system/bin/senteragent"), node("/system/bin/senteragent").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        node("/system/bin/senteragent").setExecutable(true);
    }

    private TestBoard() {
    }
}
