/*
 * Holds the payout PayPal address and whether it counts as valid, both filled by Gson from the
 * payment query.
 */
package com.calleto.workers.models.earn;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The PayPal account earnings are paid to (Gson model). valid is false until an address is confirmed.
 */
public class Paypal {

    @SerializedName("paypal")
    @Expose
    private String paypal;
    /**
     * When the key is absent from the JSON, Gson leaves this false.
     */
    @SerializedName("valid")
    @Expose
    private boolean valid;

    public String getPaypal() {
        return paypal;
    }

    public void setPaypal(String paypal) {
        this.paypal = paypal;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }
}
