package com.ralvivan.speedtest.unifytools.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.function.BooleanSupplier;

/** Taps through the app as a user does: from the launcher into a screen, waiting on its main looper. */
public final class Screens {

    /** The screen that the launcher's button starts, built as the system would. */
    public static <T extends Activity> T open(int button, Class<T> screen) {
        MultipleFunctionSelectActivity menu = Robolectric.buildActivity(MultipleFunctionSelectActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        menu.findViewById(button).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Runs the main looper until the condition holds; fails after the seconds. */
    public static void until(int seconds, String what, BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + seconds * 1000L; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("no " + what + " within " + seconds + " s");
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The message of the prompt shown now (not a progress dialog), or "". */
    static String prompt() {
        AlertDialog d = shownPrompt();
        return d == null ? "" : String.valueOf(shadowOf(d).getMessage());
    }

    static void ok() {
        shownPrompt().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static AlertDialog shownPrompt() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    private Screens() {
    }
}
