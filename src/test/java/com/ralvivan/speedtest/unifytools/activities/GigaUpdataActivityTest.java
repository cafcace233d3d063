/*
 * Tests of the module upgrade screen: a full upgrade from the update server, an unreachable
 * server, and a busy ONU, each started through the storage permission flow.
 */
package com.ralvivan.speedtest.unifytools.activities;

import static com.ralvivan.speedtest.unifytools.activities.Screens.prompt;
import static com.ralvivan.speedtest.unifytools.activities.Screens.text;
import static com.ralvivan.speedtest.unifytools.activities.Screens.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.ralvivan.speedtest.unifytools.R;
import com.ralvivan.speedtest.unifytools.standin.PdaStandIn;
import com.ralvivan.speedtest.unifytools.standin.UpdateServerStandIn;
import com.ralvivan.speedtest.unifytools.utils.UnitTool;
import com.ralvivan.support.netmanage.localsocketlib.ShadowLocalSocket;
import com.ralvivan.support.porting.SystemOper;
import com.ralvivan.support.util.BusyBox;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalSocket.class)
public class GigaUpdataActivityTest {
    /**
     * Both permissions in this order, since assertArrayEquals compares the requested array element
     * by element.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    @Rule
    public final PdaStandIn pda = new PdaStandIn();

    /** Taps the upgrade button and allows storage when asked. */
    private static GigaUpdataActivity startUpgrade() {
        GigaUpdataActivity upgrade = Screens.open(R.id.btn_update, GigaUpdataActivity.class);
        upgrade.findViewById(R.id.speed_wifiupdate_button).performClick();
        // Reads the request the click made, grants it in the shadow application, then delivers the
        // granted result by hand as the system dialog would.
        ShadowActivity.PermissionsRequest asked = shadowOf(upgrade).getLastRequestedPermission();
        assertArrayEquals(STORAGE, asked.requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        upgrade.onRequestPermissionsResult(asked.requestCode, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        return upgrade;
    }

    private String moduleFile(String name) throws Exception {
        // Reads a file from pda.host's file system as text, using the platform default charset.
        return new String(Files.readAllBytes(pda.host.file("/bpi-data/senter/senterspeed/" + name).toPath()));
    }

    @Test
    public void upgradesTheModuleWithTheServersFiles() throws Exception {
        GigaUpdataActivity upgrade = startUpgrade();
        // Waits for the state text to end with the completion line before checking the module
        // host.
        until(60, "upgrade", () -> text(upgrade, R.id.speed_wifiupdate_state).endsWith("升级检测完成，底层模块程序升级完成"));

        // The module directory must hold exactly these two files; the names are sorted because
        // File.list gives no fixed order.
        assertEquals("[senterspeed.sh, speedtest]", Arrays.toString(sorted(pda.host.file("/bpi-data/senter/senterspeed").list())));
        assertEquals("speed program 3.0\n", moduleFile("speedtest"));
        assertEquals("#!/bin/sh\n./speedtest &\n", moduleFile("senterspeed.sh"));
        // The script must be executable, the autorun script must contain the e2fsck step, and the
        // host must have been shut down after the upgrade.
        assertTrue(pda.host.file("/bpi-data/senter/senterspeed/senterspeed.sh").canExecute());
        assertTrue(new String(Files.readAllBytes(pda.host.file("/var/lib/bananapi/bpi-autorun.d/S82-senterspeed.sh").toPath())).contains("e2fsck"));
        assertTrue(pda.host.isShutdown());
        assertTrue(new File(BusyBox.boardPath("/sdcard/senterspeed/speedtest")).isFile());
        // The saved module software version becomes Ver3.0, and the module ends powered off.
        assertEquals("Ver3.0", UnitTool.getConfig(upgrade, "speetSoftVer", "-"));
        assertFalse(pda.modulePowered());
    }

    @Test
    public void unreachableServerEndsInItsMessage() throws Exception {
        // Binding port 0 gets a free local port; closing it at once leaves nothing listening, so
        // routing the update host's port 8080 there makes connections fail.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("unifytools.route." + UpdateServerStandIn.UPDATE_HOST + ":8080", String.valueOf(closed.getLocalPort()));
        }
        GigaUpdataActivity upgrade = startUpgrade();
        until(20, "message", () -> text(upgrade, R.id.speed_wifiupdate_state).endsWith("升级检测完成，底层模块程序未检测到升级"));
        assertFalse(pda.modulePowered());
    }

    @Test
    public void aBusyOnuEndsInAPromptThatCloses() throws Exception {
        // With the ONU already on, the upgrade must stop at the busy prompt; the finally block
        // powers it off so later tests start with it off.
        SystemOper.getInstance().onuPowerOn(SystemOper.ONUPinType.ONU3Pin);
        try {
            GigaUpdataActivity upgrade = startUpgrade();
            until(60, "prompt", () -> !prompt().isEmpty());
            assertEquals("ONU正在使用，请先关闭ONU", prompt());
            Screens.ok();
            assertTrue(upgrade.isFinishing());
        } finally {
            SystemOper.getInstance().onuPowerOff(SystemOper.ONUPinType.ONU3Pin);
        }
    }

    private static String[] sorted(String[] names) {
        // Sorts in place and returns the same array, for use inside an expression.
        Arrays.sort(names);
        return names;
    }
}
