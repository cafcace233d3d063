/*
 * Checks the screen that switches the module's system between 2.6 and 2.6c. In the normal case the
 * screen reads version 2.6 from the module host and shows only the button for the other version.
 * After the tap, the version file, the boot image, the saved config and the label must all change,
 * and the module must be powered off once the prompt is confirmed. An unrecognised version instead
 * gives a prompt, both switch buttons hidden, and power-off.
 */
package com.ralvivan.speedtest.unifytools.activities;

import static com.ralvivan.speedtest.unifytools.activities.Screens.prompt;
import static com.ralvivan.speedtest.unifytools.activities.Screens.text;
import static com.ralvivan.speedtest.unifytools.activities.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ralvivan.speedtest.unifytools.R;
import com.ralvivan.speedtest.unifytools.standin.ModuleHostStandIn;
import com.ralvivan.speedtest.unifytools.standin.PdaStandIn;
import com.ralvivan.speedtest.unifytools.utils.UnitTool;
import com.ralvivan.support.netmanage.localsocketlib.ShadowLocalSocket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalSocket.class)
public class P2plusSysChangeActivityTest {
    @Rule
    public final PdaStandIn pda = new PdaStandIn();

    /**
     * Trims the content so that a trailing newline, like the one written in "3.1\n", does not
     * affect equality checks.
     */
    private String moduleFile(String path) throws Exception {
        return new String(Files.readAllBytes(pda.host.file(path).toPath())).trim();
    }

    @Test
    public void switchesTheModuleFrom26To26c() throws Exception {
        P2plusSysChangeActivity change = Screens.open(R.id.btn_system_change, P2plusSysChangeActivity.class);
        View to26c = change.findViewById(R.id.btn_update26c);
        // Up to 30 seconds are allowed for the version to be read; only after the 2.6c button
        // shows is the 2.6 button expected to be GONE.
        until(30, "switch button", () -> to26c.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, change.findViewById(R.id.btn_update26).getVisibility());
        assertEquals("2.6", text(change, R.id.tv_main_sys_version));

        to26c.performClick();
        until(20, "switch result", () -> !prompt().isEmpty());
        assertEquals("系统切换成功！！！\r\n", prompt());
        assertEquals("2.6c", moduleFile(ModuleHostStandIn.VERSION_FILE));
        // The image copied from the senterspeed folder must now match the one under /boot,
        // compared as trimmed text.
        assertEquals(moduleFile("/bpi-data/senter/senterspeed/uImage"), moduleFile("/boot/uImage"));
        // The version file holds lower-case 2.6c, while the saved config and the label use
        // upper-case 2.6C.
        assertEquals("2.6C", UnitTool.getConfig(change, "speedSystemVer", "-"));
        assertEquals("2.6C", text(change, R.id.tv_main_sys_version));
        Screens.ok();
        // Power-off follows the OK tap, so the test waits for the activity to finish before
        // reading modulePowered.
        until(20, "power-off", change::isFinishing);
        assertFalse(pda.modulePowered());
    }

    @Test
    public void unknownVersionPromptsExit() throws Exception {
        // Written before the screen opens, because the version is read while the screen starts.
        PdaStandIn.write(pda.moduleFiles, ModuleHostStandIn.VERSION_FILE, "3.1\n");
        P2plusSysChangeActivity change = Screens.open(R.id.btn_system_change, P2plusSysChangeActivity.class);
        until(30, "prompt", () -> !prompt().isEmpty());
        assertEquals("未知的系统版本号", prompt());
        assertEquals(View.GONE, change.findViewById(R.id.btn_update26c).getVisibility());
        assertEquals(View.GONE, change.findViewById(R.id.btn_update26).getVisibility());
        Screens.ok();
        until(20, "power-off", change::isFinishing);
        assertTrue(pda.module.poweredOff);
    }
}
