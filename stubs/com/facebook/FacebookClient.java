package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * Stand-in for the Facebook SDK (login, share, app events), which needs Facebook's app and
 * servers. Login and share start Facebook for a result, which a run hands back; events and logout
 * are logged under the tag "Facebook".
 */
public class FacebookClient {
    public static final int LOGIN_REQUEST_CODE = 0xface;
    public static final int SHARE_REQUEST_CODE = 0xfacf;
    public static final String EXTRA_USER_ID = "userId";
    public static final String EXTRA_ACCESS_TOKEN = "accessToken";
    public static final String EXTRA_EMAIL = "email";
    private static final String TAG = "Facebook";

    /**
     * Asks Facebook to log in; the result carries the user id, access token and email.
     */
    public static void logIn(Activity activity) {
        activity.startActivityForResult(new Intent("com.facebook.LOGIN"), LOGIN_REQUEST_CODE);
    }

    public static void logOut() {
        Log.i(TAG, "logout");
    }

    /**
     * Opens Facebook's share dialog for the file at uri.
     */
    public static void share(Activity activity, Uri uri, String type) {
        Intent intent = new Intent("com.facebook.SHARE").setDataAndType(uri, type)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, SHARE_REQUEST_CODE);
    }

    public static void logEvent(String name, Double valueToSum) {
        Log.i(TAG, valueToSum == null ? name : name + " " + valueToSum);
    }
}
