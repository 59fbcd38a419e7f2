package com.rentetor.sdk.callback;

import com.rentetor.sdk.bean.OrderInfo;

/**
 * The game's callback for DDianleSDK.Pay.
 */
public interface PayTdCallback {
    /**
     * The purchase was delivered on the bill server.
     */
    void PaySuc(OrderInfo orderInfo);

    /**
     * The purchase was cancelled, unpaid or refused.
     */
    void PayFail(String msg);
}
