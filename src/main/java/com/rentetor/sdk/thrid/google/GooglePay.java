/*
 * Runs a Google Play purchase for an order and then asks the bill server to deliver it. pay, and
 * GoogleSubscribePay.pay for subscriptions, calls purchase, which looks up the product's amount
 * before starting the Play flow. The Play listener hands the purchase token to deliver. deliver
 * posts the order, the token and the SDK ids to GooglePay/Delivery and turns the server's Code
 * into PaySuc or PayFail on the caller's callback. Nothing is kept between purchases except the
 * single shared instance.
 */
package com.rentetor.sdk.thrid.google;

import android.app.Activity;

import com.google.play.PlayBilling;
import com.rentetor.sdk.DDianleSDK;
import com.rentetor.sdk.application.UniuApplication;
import com.rentetor.sdk.bean.LanguageBean;
import com.rentetor.sdk.bean.OrderInfo;
import com.rentetor.sdk.callback.PayTdCallback;
import com.rentetor.sdk.constants.Constant;
import com.rentetor.sdk.thrid.facebook.FacebookSDK;

import org.json.JSONObject;

import rx.Subscriber;

/**
 * Google Play purchases of products, delivered on the bill server.
 */
public class GooglePay {
    /**
     * The one shared instance, made on the first getInstance call; the synchronized getter keeps
     * two threads from each making one.
     */
    private static GooglePay instance;

    public static synchronized GooglePay getInstance() {
        if (instance == null) {
            instance = new GooglePay();
        }
        return instance;
    }

    /**
     * Products are bought as one-time purchases: the false flag tells purchase that this is not a
     * subscription.
     */
    public void pay(Activity activity, OrderInfo orderInfo, PayTdCallback callback) {
        purchase(activity, orderInfo, false, callback);
    }

    /**
     * Buys the order's googleProductId; a purchase is delivered on the bill server, and on Code 0
     * the callback hears of it and the purchase event logs the product's amount from the config.
     */
    void purchase(Activity activity, final OrderInfo orderInfo, boolean subscription, final PayTdCallback callback) {
        // Read before the Play flow starts and carried into the delivery callback. It is null when
        // the config has no amount for this Google product, and then no purchase event is logged.
        final String amount = Constant.googleAmountMap.get(orderInfo.getGoogleProductId());
        PlayBilling.purchase(activity, orderInfo.getGoogleProductId(), subscription, new PlayBilling.PurchaseListener() {
            @Override
            public void onPurchase(String purchaseToken) {
                // A null token is read as a cancel, so the bill server is never called for it.
                if (purchaseToken == null) {
                    callback.PayFail(LanguageBean.getLanguage("pay_cancel"));
                } else {
                    deliver(orderInfo, purchaseToken, amount, callback);
                }
            }
        });
    }

    private void deliver(final OrderInfo orderInfo, String purchaseToken, final String amount, final PayTdCallback callback) {
        DDianleSDK sdk = DDianleSDK.getInstance();
        JSONObject body = new JSONObject();
        try {
            body.put("OrderId", orderInfo.getOrderId());
            body.put("ProductId", orderInfo.getProductId());
            body.put("GoogleProductId", orderInfo.getGoogleProductId());
            body.put("PurchaseToken", purchaseToken);
            body.put("AppId", sdk.getConfig().getAppId());
            body.put("Pid", sdk.getConfig().getmPid());
            // A missing user sends an empty UId rather than leaving the key out of the body.
            body.put("UId", sdk.getUserInfo() == null ? "" : sdk.getUserInfo().getUId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        UniuApplication.post(UniuApplication.getBillServer(), "GooglePay/Delivery", body, new Subscriber<Object>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // A failed request is reported as network_error, which keeps it apart from the
                // pay_fail that a refusal by the server gives.
                callback.PayFail(LanguageBean.getLanguage("network_error"));
            }

            @Override
            public void onNext(Object result) {
                // Starts at -1, so a reply that is not JSON or has no integer Code falls through
                // to PayFail, the same as a non-zero Code.
                int code = -1;
                try {
                    code = new JSONObject(result.toString()).getInt("Code");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (code != 0) {
                    callback.PayFail(LanguageBean.getLanguage("pay_fail"));
                    return;
                }
                // Success reaches the callback before the purchase event, and the event is sent
                // only when purchase found an amount.
                callback.PaySuc(orderInfo);
                if (amount != null) {
                    FacebookSDK.fbEventDouble(FacebookSDK.EVENT_PURCHASE, Double.parseDouble(amount));
                }
            }
        });
    }
}
