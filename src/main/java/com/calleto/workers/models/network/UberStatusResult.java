/*
 * Holds the single flag telling whether the user has connected Uber. It is false when the server
 * omits it.
 */
package com.calleto.workers.models.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Whether the user has connected Uber (Gson model).
 */
public class UberStatusResult {

    @SerializedName("activated")
    @Expose
    private boolean activated;

    public boolean isActivated() {
        return activated;
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
    }
}
