/*
 * Shows and hides one shared spinner dialog that the user can't cancel, held in a static field.
 */
package com.rentetor.sdk.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A spinner over the game while the SDK waits for its server; one at a time.
 */
public class LoadingDialog {
    private static Dialog dialog;

    public static void show(Context context) {
        // Dismisses any spinner still open, so two show calls in a row never leave an older dialog
        // on screen.
        hideLoading();
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(context));
        // Back presses and outside taps don't close it; only hideLoading does.
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void hideLoading() {
        if (dialog != null) {
            dialog.dismiss();
            // Cleared so that a second hideLoading does nothing.
            dialog = null;
        }
    }
}
