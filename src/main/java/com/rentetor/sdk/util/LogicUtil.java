/*
 * Static helpers for the SDK: a single float window manager, the auto-login check read from saved
 * preferences, and a shortcut to the login screen.
 */
package com.rentetor.sdk.util;

import android.content.Context;

import com.rentetor.sdk.DDianleSDK;
import com.rentetor.sdk.floatwindow.FloatWindowManager;

public class LogicUtil {
    public static FloatWindowManager manager;

    public static void initFloatWindow(Context context) {
        // Made once; later calls keep the first manager and the context it was made with.
        if (manager == null) {
            manager = new FloatWindowManager(context);
        }
    }

    /**
     * True when auto login is on and a signed-in user was saved.
     */
    public static boolean checkAutoLogin(Context context) {
        // Both keys come from SharedPreferencesUtil, which gives "" for a missing key, so a
        // missing userInfo reads as no saved user. The flag must be exactly the string true.
        return "true".equals(SharedPreferencesUtil.getValue(context, "autoLoginChecked"))
                && !SharedPreferencesUtil.getValue(context, "userInfo").isEmpty();
    }

    public static void viewMainLogin() {
        DDianleSDK.getInstance().showLogin();
    }
}
