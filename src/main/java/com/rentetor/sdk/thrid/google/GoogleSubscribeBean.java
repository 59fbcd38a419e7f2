/*
 * Holds one subscription entry as plain string fields: the game's product id, the matching Google
 * Play id and its amount. Each is set through its setter with no checks.
 */
package com.rentetor.sdk.thrid.google;

/**
 * A subscription of the remote config: the game's product id, Google's id and its amount.
 */
public class GoogleSubscribeBean {
    private String productid;
    private String googleid;
    private String amount;

    public String getProductid() {
        return productid;
    }

    public void setProductid(String productid) {
        this.productid = productid;
    }

    public String getGoogleid() {
        return googleid;
    }

    public void setGoogleid(String googleid) {
        this.googleid = googleid;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
