/*
 * Tests of the main menu screen: which screen each button opens, the 10% battery rule for system
 * change, the about dialog and its barcode link, the double back-press exit, and receiver clean-up
 * on destroy.
 */
package com.ralvivan.speedtest.unifytools.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.ralvivan.speedtest.unifytools.R;
import com.ralvivan.speedtest.unifytools.standin.PdaStandIn;
import com.ralvivan.speedtest.unifytools.utils.UnitTool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MultipleFunctionSelectActivityTest {
    private MultipleFunctionSelectActivity menu;

    @Before
    public void setUp() {
        // A fresh menu, taken through its start-up lifecycle, is built before every test.
        menu = Robolectric.buildActivity(MultipleFunctionSelectActivity.class).setup().get();
    }

    private Intent tap(int id) {
        menu.findViewById(id).performClick();
        // Returns the intent of the activity the click started, or null when it started none.
        return shadowOf(menu).getNextStartedActivity();
    }

    @Test
    public void buttonsOpenTheirScreensAndSystemChangeNeedsTenPercent() {
        assertEquals(P2plusSpeedCompleteActivity.class.getName(), tap(R.id.btn_check).getComponent().getClassName());
        assertEquals(P2plusSpeedLogGetActivity.class.getName(), tap(R.id.btn_loggget).getComponent().getClassName());
        assertEquals(GigaUpdataActivity.class.getName(), tap(R.id.btn_update).getComponent().getClassName());

        // Sets the battery level to 9 and runs the main looper so the menu sees it before the tap;
        // below 10 the tap starts nothing and shows a toast.
        PdaStandIn.battery(9);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(tap(R.id.btn_system_change));
        assertEquals("当前电量9%,请确保Pda有至少10%的电量。", ShadowToast.getTextOfLatestToast());
        // At exactly 10 the system change screen opens.
        PdaStandIn.battery(10);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(P2plusSysChangeActivity.class.getName(), tap(R.id.btn_system_change).getComponent().getClassName());
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void aboutShowsTheSavedModuleAndItsMacOpensTheBarcode() {
        Context app = RuntimeEnvironment.getApplication();
        // The about dialog shows these saved values in its fields.
        UnitTool.saveConfig(app, "region", "310000");
        UnitTool.saveConfig(app, "speetSoftVer", "Ver2.6");
        UnitTool.saveConfig(app, "speedSystemVer", "2.6C");
        UnitTool.saveConfig(app, "speedmoduleMac", "02:00:0a:00:00:01");
        shadowOf(menu).clickMenuItem(R.id.action_about);
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("310000", text(about, R.id.tv_regionno));
        assertEquals("Ver2.6", text(about, R.id.tv_linuxversion));
        assertEquals("2.6C", text(about, R.id.tv_systemversion));
        assertEquals("v1.0", text(about, R.id.tv_appversion));

        // Tapping the MAC opens the barcode screen with the saved MAC as the mac extra and closes
        // the dialog.
        about.findViewById(R.id.tv_Mac).performClick();
        Intent barcode = shadowOf(menu).getNextStartedActivity();
        assertEquals(TwoCodeActivity.class.getName(), barcode.getComponent().getClassName());
        assertEquals("02:00:0a:00:00:01", barcode.getStringExtra("mac"));
        assertFalse(about.isShowing());

        // A MAC holding Chinese characters starts nothing and gives the toast instead.
        UnitTool.saveConfig(app, "speedmoduleMac", "02:00:模块");
        shadowOf(menu).clickMenuItem(R.id.action_about);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_Mac).performClick();
        assertNull(shadowOf(menu).getNextStartedActivity());
        assertEquals("生成条形码的时刻不能是中文", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backTwiceWithinOneAndAHalfSecondsAsksBeforeExit() throws InterruptedException {
        menu.onBackPressed();
        assertEquals("再按一次退出测试", ShadowToast.getTextOfLatestToast());
        // Waiting past the 1.5 second window makes the next press count as a first press again, so
        // no dialog appears.
        Thread.sleep(1600);
        menu.onBackPressed();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // A press within the window asks before exiting; the menu finishes only after the positive
        // button and a looper run.
        menu.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出吗？", shadowOf(ask).getMessage().toString());
        assertFalse(menu.isFinishing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void aDestroyedMenuLeavesNoBatteryReceiver() {
        // Counts receivers before building and destroying a second menu; an equal count afterwards
        // shows it unregistered what it registered.
        int registered = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size();
        Robolectric.buildActivity(MultipleFunctionSelectActivity.class).setup().destroy();
        assertEquals(registered, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
    }
}
