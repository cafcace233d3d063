/*
 * Tests of the one-key check screen against pda and its module host: a full start-up and exit, a
 * missing system version file, a module that demands an upgrade, and an absent module.
 */
package com.ralvivan.speedtest.unifytools.activities;

import static com.ralvivan.speedtest.unifytools.activities.Screens.prompt;
import static com.ralvivan.speedtest.unifytools.activities.Screens.text;
import static com.ralvivan.speedtest.unifytools.activities.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalSocket.class)
public class P2plusSpeedCompleteActivityTest {
    @Rule
    public final PdaStandIn pda = new PdaStandIn();

    @Test
    public void oneKeyCheckShowsTheModuleAndItsFilesThenExitPowersItOff() throws Exception {
        P2plusSpeedCompleteActivity check = Screens.open(R.id.btn_check, P2plusSpeedCompleteActivity.class);
        // Waits for the file list step, then checks that the state text also records the earlier
        // start-up steps.
        until(30, "file list", () -> text(check, R.id.speed_complete_state).contains("获取文件成功"));
        String state = text(check, R.id.speed_complete_state);
        assertTrue(state, state.contains("模块成功启动") && state.contains("系统补丁修复完成") && state.contains("系统版本正常"));
        assertTrue(text(check, R.id.speed_complete_filename).contains("/senterspeed/senterspeed.sh"));
        assertTrue(new String(Files.readAllBytes(pda.host.file("/var/lib/bananapi/bpi-autorun.d/S82-senterspeed.sh").toPath())).contains("e2fsck"));
        // The check saves the module's MAC and software version into the app config.
        assertEquals("02:00:0a:00:00:01", UnitTool.getConfig(check, "speedmoduleMac", "-"));
        assertEquals("Ver2.6", UnitTool.getConfig(check, "speetSoftVer", "-"));

        check.onBackPressed();
        // The second back press brings up the exit confirmation.
        check.onBackPressed();
        assertEquals("确定要退出吗？", prompt());
        Screens.ok();
        until(20, "power-off", check::isFinishing);
        // Confirming must both mark pda.module powered off and leave its power line off.
        assertTrue(pda.module.poweredOff);
        assertFalse(pda.modulePowered());
    }

    @Test
    public void aModuleWithoutItsSystemVersionIsToldToSwitch() throws Exception {
        // Deleting the version file on the module host makes the version check report that a
        // system switch is needed.
        assertTrue(pda.host.file(ModuleHostStandIn.VERSION_FILE).delete());
        P2plusSpeedCompleteActivity check = Screens.open(R.id.btn_check, P2plusSpeedCompleteActivity.class);
        until(30, "version check", () -> text(check, R.id.speed_complete_state).contains("系统版本异常,请进行系统切换"));
    }

    @Test
    public void mustUpgradeAnswerPromptsAndPowersOff() throws Exception {
        // The module then answers that an upgrade is required; confirming the prompt closes the
        // screen with the module off.
        pda.module.mustUpgrade = true;
        P2plusSpeedCompleteActivity check = Screens.open(R.id.btn_check, P2plusSpeedCompleteActivity.class);
        until(20, "upgrade prompt", () -> prompt().equals("测速模块必须升级后才能使用"));
        Screens.ok();
        until(20, "power-off", check::isFinishing);
        assertFalse(pda.modulePowered());
    }

    @Test
    public void withoutTheModuleTheScreenCloses() throws Exception {
        // With no module fitted, the screen shows the toast and is already finishing when open
        // returns.
        pda.removeModule();
        P2plusSpeedCompleteActivity check = Screens.open(R.id.btn_check, P2plusSpeedCompleteActivity.class);
        assertEquals("该设备未安装千兆速率模块", ShadowToast.getTextOfLatestToast());
        assertTrue(check.isFinishing());
    }
}
