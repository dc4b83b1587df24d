/*
 * A Gson model of a membership: premium flag, trial expiration date, user id and record id, each
 * mapped from a snake_case key. toString prints the fields on separate lines.
 */
package com.calleto.workers.models.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Membership {

    @SerializedName("is_premium")
    @Expose
    private boolean isPremium;
    /**
     * The date is stored as the raw string from the JSON; no parsing or format check happens here.
     */
    @SerializedName("trial_expiration_date")
    @Expose
    private String trialExpirationDate;
    @SerializedName("user_id")
    @Expose
    private int userId;
    @SerializedName("id")
    @Expose
    private int id;

    /**
     * When is_premium is absent, this returns the boolean default, false.
     */
    public boolean isIsPremium() {
        return isPremium;
    }

    public void setIsPremium(boolean isPremium) {
        this.isPremium = isPremium;
    }

    public String getTrialExpirationDate() {
        return trialExpirationDate;
    }

    public void setTrialExpirationDate(String trialExpirationDate) {
        this.trialExpirationDate = trialExpirationDate;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "Membership{" +
            "isPremium=" + isPremium +
            "\n, trialExpirationDate='" + trialExpirationDate + '\'' +
            "\n, userId=" + userId +
            "\n, id=" + id +
            '}';
    }
}
