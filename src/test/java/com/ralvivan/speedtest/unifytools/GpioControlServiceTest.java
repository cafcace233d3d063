/*
 * Checks that removing the app's task makes GpioControlService power the speed module, network
 * card and ONU down, using the one-key check screen to power everything up first.
 */
package com.ralvivan.speedtest.unifytools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.ralvivan.speedtest.unifytools.activities.P2plusSpeedCompleteActivity;
import com.ralvivan.speedtest.unifytools.activities.Screens;
import com.ralvivan.speedtest.unifytools.standin.PdaStandIn;
import com.ralvivan.support.netmanage.localsocketlib.ShadowLocalSocket;
import com.ralvivan.support.openapi.StNetMnger;
import com.ralvivan.support.porting.SystemOper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalSocket.class)
public class GpioControlServiceTest {
    @Rule
    public final PdaStandIn pda = new PdaStandIn();

    @Test
    public void removingTheTaskPowersModuleOnuAndCardDown() throws Exception {
        P2plusSpeedCompleteActivity check = Screens.open(R.id.btn_check, P2plusSpeedCompleteActivity.class);
        // Opening the check screen starts the service; its intent is kept so a real service
        // instance can be built from it.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GpioControlService.class.getName(), started.getComponent().getClassName());
        // the screen's start-up (card, address, module) has ended once the module has reported
        Screens.until(30, "module started", () -> ((TextView) check.findViewById(R.id.speed_complete_state)).getText().toString().contains("模块成功启动"));
        assertTrue(StNetMnger.getNCardState());
        assertTrue(pda.modulePowered());
        // create then startCommand runs the service's start-up on this instance, which is the one
        // whose onTaskRemoved is called below.
        GpioControlService service = Robolectric.buildService(GpioControlService.class, started).create().startCommand(0, 1).get();

        // Removing the task once turns off both the module power and the card state that the
        // screen had turned on.
        service.onTaskRemoved(started);
        assertFalse(pda.modulePowered());
        assertFalse(StNetMnger.getNCardState());
        // on this board the ONU powers up only with the module off: one at a time
        SystemOper.getInstance().onuPowerOn(SystemOper.ONUPinType.ONU2Pin);
        assertTrue(SystemOper.getInstance().isONUPowered());
        // A second removal with only the ONU on shows that the same callback also powers the ONU
        // down.
        service.onTaskRemoved(started);
        assertFalse(SystemOper.getInstance().isONUPowered());
    }
}
