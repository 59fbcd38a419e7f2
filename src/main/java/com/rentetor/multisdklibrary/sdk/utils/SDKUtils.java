/*
 * Reads one value from the app's manifest meta-data and returns "" when the bundle, the key or the
 * package lookup is missing.
 */
package com.rentetor.multisdklibrary.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class SDKUtils {

    /**
     * The app's manifest meta-data value under key, or "" when there is none.
     */
    public static String getMetaData(Context context, String key) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData != null && metaData.get(key) != null) {
                // Non-string entries come back through toString(), so a numeric entry 5 reads as
                // "5".
                return metaData.get(key).toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }
}
