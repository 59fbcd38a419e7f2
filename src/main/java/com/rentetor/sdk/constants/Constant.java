/*
 * Static, mutable globals shared across the SDK. The server and page urls start as "" and the
 * Google maps and list start null, so readers must cope with values that have not loaded yet.
 */
package com.rentetor.sdk.constants;

import com.rentetor.sdk.thrid.google.GoogleSubscribeBean;

import java.util.List;
import java.util.Map;

/**
 * The SDK's remote config, filled by DDianleSDK.getSDKApi.
 */
public class Constant {
    /**
     * The config file on the file server that the meta-data uniuftp points at.
     */
    public static final String GETSDKAPI = "ftpsdkapi";
    /**
     * The SDK server, from the config or setUserSystem.
     */
    public static String ForeignSdkServerUrl = "";
    public static String facebookPath = "";
    /**
     * The game's product id to Google's; null until a config has loaded.
     */
    public static Map<String, String> googlePayMap;
    /**
     * Google's product id to the amount paid.
     */
    public static Map<String, String> googleAmountMap;
    /**
     * Null until a config loads, like the maps above.
     */
    public static List<GoogleSubscribeBean> googleSubscribePayList;

    /**
     * Returns the live map rather than a copy, so a caller's changes show everywhere.
     */
    public static Map<String, String> getgooglePayMap() {
        return googlePayMap;
    }

    public static List<GoogleSubscribeBean> getgoogleSubscribePayList() {
        return googleSubscribePayList;
    }
}
