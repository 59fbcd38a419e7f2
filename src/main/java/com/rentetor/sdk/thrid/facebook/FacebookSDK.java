/*
 * Forwards login, logout and event logging to FacebookClient, and turns a Facebook login result
 * into an SDK-server sign-in. The host activity must route onActivityResult here, and DDianleSDK's
 * MainpopupWindow must exist, because the result is posted through it.
 */
package com.rentetor.sdk.thrid.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookClient;
import com.rentetor.multisdklibrary.sdk.utils.UniuSDkLoger;
import com.rentetor.sdk.DDianleSDK;

import java.util.HashMap;
import java.util.Map;

/**
 * Facebook login and app events.
 */
public class FacebookSDK {
    /**
     * App events by the ids the game and the SDK log them with.
     */
    private static final String[] EVENTS = {null, "fb_mobile_activate_app", "fb_mobile_complete_registration",
            "fb_mobile_purchase", "fb_mobile_tutorial_completion", "fb_mobile_level_achieved"};
    /**
     * This is the index of fb_mobile_purchase in EVENTS. Ids 1 to 5 map into the array, and slot 0
     * holds null, which logEvent rejects.
     */
    public static final int EVENT_PURCHASE = 3;

    public static void login(Activity activity) {
        FacebookClient.logIn(activity);
    }

    public static void logout() {
        FacebookClient.logOut();
    }

    /**
     * A Facebook login result signs its user in to the SDK server as UserType 1.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores other request codes, cancelled logins and missing data, so every activity result
        // can be passed here.
        if (requestCode != FacebookClient.LOGIN_REQUEST_CODE || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("UId", data.getStringExtra(FacebookClient.EXTRA_USER_ID));
        map.put("AccessToken", data.getStringExtra(FacebookClient.EXTRA_ACCESS_TOKEN));
        map.put("AppId", DDianleSDK.getInstance().getConfig().getAppId());
        map.put("UserType", "1");
        map.put("Email", data.getStringExtra(FacebookClient.EXTRA_EMAIL));
        DDianleSDK.getInstance().MainpopupWindow.OtherLogin(map);
    }

    public static void fbEvent(int eventId) {
        logEvent(eventId, null);
    }

    public static void fbEventDouble(int eventId, double value) {
        logEvent(eventId, value);
    }

    private static void logEvent(int eventId, Double value) {
        // The bounds check keeps the array access valid and skips slot 0. eventId 3 logs
        // fb_mobile_purchase, while 6 or -1 is logged as unknown.
        if (eventId <= 0 || eventId >= EVENTS.length) {
            UniuSDkLoger.e("FacebookSDK", "unknown event " + eventId);
            return;
        }
        // value is null for fbEvent and the given number for fbEventDouble.
        FacebookClient.logEvent(EVENTS[eventId], value);
    }
}
