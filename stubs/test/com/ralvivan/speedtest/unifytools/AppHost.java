package com.ralvivan.speedtest.unifytools;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvivan.speedtest.unifytools.activities.MultipleFunctionSelectActivity;
import com.ralvivan.speedtest.unifytools.standin.PdaStandIn;
import com.ralvivan.support.netmanage.localsocketlib.ShadowLocalSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


/**
 * The app's start in its host, Robolectric (not one of the tests):
 * <pre>mvn -q test -Dtest=AppHost</pre>
 * starts the device the app runs on (PdaStandIn: board, Bluetooth box, the speed module with its
 * SSH and FTP host, the update server, all on loopback and routed to), builds the launcher
 * MultipleFunctionSelectActivity and prints what its screen holds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalSocket.class)
public class AppHost {

    @Test
    public void start() throws Exception {
        PdaStandIn pda = new PdaStandIn();
        pda.start();
        try {
            Activity activity = Robolectric.buildActivity(MultipleFunctionSelectActivity.class).setup().get();
            System.out.println("== " + activity.getTitle());
            print(activity.getWindow().getDecorView(), "");
        } finally {
            pda.stop();
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                id = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (Resources.NotFoundException ignored) {
            }
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
