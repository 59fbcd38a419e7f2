/*
 * Sells subscriptions by passing the order to GooglePay's shared purchase flow with the
 * subscription flag set. The token handling, the delivery call and the callbacks are therefore the
 * same as for products.
 */
package com.rentetor.sdk.thrid.google;

import android.app.Activity;

import com.rentetor.sdk.bean.OrderInfo;
import com.rentetor.sdk.callback.PayTdCallback;

/**
 * Google Play subscriptions, bought and delivered as GooglePay does products.
 */
public class GoogleSubscribePay {
    private static GoogleSubscribePay instance;

    public static synchronized GoogleSubscribePay getInstance() {
        if (instance == null) {
            instance = new GoogleSubscribePay();
        }
        return instance;
    }

    public void pay(Activity activity, OrderInfo orderInfo, PayTdCallback callback) {
        // Goes through GooglePay's single instance, so products and subscriptions share one
        // delivery path.
        GooglePay.getInstance().purchase(activity, orderInfo, true, callback);
    }
}
