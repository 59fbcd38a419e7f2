/*
 * Routes SDK-server POSTs through the shared, lazily built client in UniuApplication.
 */
package com.rentetor.sdk.helper;

import com.rentetor.sdk.application.UniuApplication;

import org.json.JSONObject;

import rx.Subscriber;

public class LoginHelper {

    /**
     * POSTs body to path of the SDK server (Constant.ForeignSdkServerUrl); the subscriber hears
     * the reply on the main thread.
     */
    public void UniuPost(String path, JSONObject body, Subscriber<Object> subscriber) {
        // On first use the client is built from the url then held in Constant.ForeignSdkServerUrl.
        UniuApplication.post(UniuApplication.getSdkServer(), path, body, subscriber);
    }
}
