/*
 * Forwards error logs to SDkLoger, so its single debug switch governs both.
 */
package com.rentetor.multisdklibrary.sdk.utils;

import com.rentetor.SDkLoger;

/**
 * The SDK's log, switched with the plug-in's.
 */
public class UniuSDkLoger {

    public static void e(String tag, String msg) {
        SDkLoger.e(tag, msg);
    }
}
