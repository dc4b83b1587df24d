/*
 * Holds one connected bank account as the server lists it: a numeric id and the institution's
 * name, filled by Gson through the serialized names.
 */
package com.calleto.workers.models.bank;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A bank account connected for earnings import (Gson model). Serializable, so a list of them can travel as an intent extra.
 */
public class Bank implements Serializable {

    /**
     * Kept as an int here, while deactivateBank sends bank_id as a String, so callers convert it.
     */
    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("institution")
    @Expose
    private String institution;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getInstitution() {
        return institution;
    }

    public void setInstitution(String institution) {
        this.institution = institution;
    }
}
