package com.ralvivan.support.porting;

import com.ralvivan.support.util.BusyBox;

import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * Picks the product by pt.label and lays out the board root (the pom's board.root) with the
 * directories of the nodes, the lock file and the shell agent from stubs/test.
 */
public final class TestBoard {

    public static File node(String path) {
        return new File(BusyBox.boardPath(path));
    }

    public static String read(String path) {
        return BusyBox.cat(path).trim();
    }

    public static void use(String ptLabel) throws Exception {
        ShadowSystemProperties.override("pt.label", ptLabel);
        Field f = SystemOper.class.getDeclaredField("mSysOper");
        f.setAccessible(true);
        f.set(null, null);
        for (String dir : new String[]{"/sys/devices/soc/soc:xt_dev", "/sys/devices/soc/soc:scan_se955",
                "/sys/devices/soc.0/xt_dev.72", "/sys/senter_ctrl", "/proc/net", "/d", "/data2/sdk", "/dev/socket",
                "/data", "/system/bin"}) {
            node(dir).mkdirs();
        }
        node("/data2/sdk/FunctionPowerStatementCheck").createNewFile();
        BusyBox.echo(" ", "/proc/net/dev");
        Files.copy(Paths.get("stubs/test/system/bin/senteragent"), node("/system/bin/senteragent").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        node("/system/bin/senteragent").setExecutable(true);
    }

    private TestBoard() {
    }
}
