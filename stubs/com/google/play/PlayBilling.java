package com.google.play;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * Stand-in for Google Play billing, which needs the Play Store: every purchase is cancelled,
 * unpaid, unless a test has called setPaid(true).
 */
public class PlayBilling {
    public interface PurchaseListener {
        /**
         * The purchase's token, or null when it was cancelled.
         */
        void onPurchase(String purchaseToken);
    }

    private static boolean paid;

    /**
     * For tests only.
     */
    public static void setPaid(boolean paid) {
        PlayBilling.paid = paid;
    }

    public static void purchase(Activity activity, String productId, boolean subscription, final PurchaseListener listener) {
        final String token = paid ? productId + "." + UUID.randomUUID() : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchase(token);
            }
        });
    }
}
