/*
 * Holds the game's order id and product id, which are fixed at construction, plus a Google product
 * id that is null until setGoogleProductId is called.
 */
package com.rentetor.sdk.bean;

/**
 * The game's order: its id and product; Pay fills in the Google Play product.
 */
public class OrderInfo {
    private String orderId;
    private String productId;
    private String googleProductId;

    public OrderInfo(String orderId, String productId) {
        this.orderId = orderId;
        this.productId = productId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProductId() {
        return productId;
    }

    public String getGoogleProductId() {
        return googleProductId;
    }

    public void setGoogleProductId(String googleProductId) {
        this.googleProductId = googleProductId;
    }
}
