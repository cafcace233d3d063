/*
 * Keeps a single static progress dialog: creating one first dismisses any earlier one, stopping
 * clears the reference, and changeMessage updates whichever dialog is current.
 */
package com.ralvivan.speedtest.unifytools.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * One progress dialog at a time for the screens: it cannot be cancelled, and the back key goes to
 * the screen's listener instead.
 */
public class ProgressDialogUtil {

    private static ProgressDialog progressDialog;

    public interface ProgressDialogBackButtonListener {
        void backButtonClick();
    }

    /**
     * A dialog still shown is replaced by the new one.
     */
    public static void createProgressDialog(Context context, String message,
                                            final ProgressDialogBackButtonListener listener) {
        stopProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        // Not cancelable, so the back key and outside touches don't dismiss it.
        progressDialog.setCancelable(false);
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode != KeyEvent.KEYCODE_BACK) {
                    // Other keys keep their default handling.
                    return false;
                }
                // Back is consumed on both down and up, but the listener runs only on the up
                // event, so once per press; with no listener, back does nothing.
                if (event.getAction() == KeyEvent.ACTION_UP && listener != null) {
                    listener.backButtonClick();
                }
                return true;
            }
        });
        progressDialog.show();
    }

    public static void stopProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Cleared even when already hidden, so changeMessage does nothing afterwards.
            progressDialog = null;
        }
    }

    public static void changeMessage(String message) {
        if (progressDialog != null) {
            progressDialog.setMessage(message);
        }
    }
}
