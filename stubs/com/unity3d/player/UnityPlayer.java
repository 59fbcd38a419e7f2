/*
 * Messages sent here are only logged, whereas Unity calls the named method on that GameObject.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Unity engine, which hosts this plug-in and can't be had here: it holds the
 * player activity and logs each message the plug-in sends to a GameObject.
 */
public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String object, String method, String message) {
        Log.i("UnityPlayer", object + "." + method + "(" + message + ")");
    }
}
