package com.ralvivan.speedtest.unifytools.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.ralvivan.speedtest.unifytools.R;

/**
 * One prompt at a time for the screens. Its buttons do not close it by themselves: the screen's
 * callback reads MessageSort and decides, closing it with destroyPrompDialog where it should.
 */
public class AlertdialogUtil {

    /**
     * The sort given to the prompt now shown.
     */
    public static int MessageSort;

    private static AlertDialog prompDialog;

    public interface ButtonClickCallback {
        void positiveButtonClick();

        void negativeButtonClick();
    }

    /**
     * @param negativeText null for a prompt with only the positive button
     * @param view         extra content under the message, or null
     */
    public static void createPrompDialog(Context context, String message, String title, String negativeText,
                                         String positiveText, View view, final ButtonClickCallback callback, int sort) {
        destroyPrompDialog();
        MessageSort = sort;
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setView(view)
                .setCancelable(false)
                .setPositiveButton(positiveText, null);
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, null);
        }
        prompDialog = builder.create();
        prompDialog.show();
        prompDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.positiveButtonClick();
            }
        });
        if (negativeText != null) {
            prompDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.negativeButtonClick();
                }
            });
        }
    }

    /**
     * From any thread: on the screen's UI thread, stops the progress dialog and prompts that the
     * module failed. OK goes to the callback with the given sort.
     */
    public static void promptModuleFailure(final Activity activity, final ButtonClickCallback callback, final int sort) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressDialogUtil.stopProgressDialog();
                createPrompDialog(activity, "模块异常", activity.getString(R.string.idPrompt), null,
                        activity.getString(R.string.idOk), null, callback, sort);
            }
        });
    }

    public static void destroyPrompDialog() {
        if (prompDialog != null) {
            if (prompDialog.isShowing()) {
                prompDialog.dismiss();
            }
            prompDialog = null;
        }
    }
}
