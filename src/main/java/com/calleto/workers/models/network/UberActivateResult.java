/*
 * Holds the server's answer to connecting or disconnecting Uber as two flags, filled by Gson.
 */
package com.calleto.workers.models.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer to connecting or disconnecting Uber (Gson model). Both flags true means the connection works.
 */
public class UberActivateResult {

    @SerializedName("activated")
    @Expose
    private boolean activated;
    /**
     * Missing keys leave either flag false, so only a response that sets both to true reads as a
     * working connection.
     */
    @SerializedName("valid")
    @Expose
    private boolean valid;

    public boolean isActivated() {
        return activated;
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    @Override
    public String toString() {
        // Prints both flags, for example UberActivateResult{activated=true, valid=false}.
        return "UberActivateResult{" +
            "activated=" + activated +
            ", valid=" + valid +
            '}';
    }
}
