/*
 * Keeps one TextView that show() adds to the window manager and dismiss() removes from it.
 * getParent() serves as the record of whether it is attached, so repeated calls do nothing. A tap
 * marks the next login as an account switch before it opens the login window.
 */
package com.rentetor.sdk.floatwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.rentetor.sdk.DDianleSDK;
import com.rentetor.sdk.bean.LanguageBean;

/**
 * The floating SDK button over the game; a tap opens the login window to switch account.
 */
public class FloatWindowManager {
    /**
     * Set while the game has hidden the button.
     */
    public static boolean isHide = false;
    private final WindowManager windowManager;
    private final TextView button;

    public FloatWindowManager(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        button = new TextView(context);
        // The label is looked up once at construction, so it reflects the texts loaded at that
        // time.
        button.setText(LanguageBean.getLanguage("float_account"));
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(0xCC1E88E5);
        button.setPadding(24, 16, 24, 16);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DDianleSDK.getInstance().clickSwitch = true;
                DDianleSDK.getInstance().showLogin();
            }
        });
    }

    public void show() {
        if (button.getParent() == null) {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            // Pins the button to the left edge, vertically centred, with no x or y offset.
            params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
            windowManager.addView(button, params);
        }
    }

    public void dismiss() {
        if (button.getParent() != null) {
            windowManager.removeView(button);
        }
    }
}
