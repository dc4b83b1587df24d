/*
 * A Gson model of a user's membership status: used and default quota counts, a nested Membership,
 * a ticker string and a show_premium flag. Gson builds the Membership from the nested membership
 * JSON object, and it stays null if that key is missing. toString embeds the Membership's
 * toString, with each field on its own line.
 */
package com.calleto.workers.models.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserMembershipResult {

    /**
     * As a primitive int, this reads 0 when used_quota is absent, so a missing value cannot be
     * told from a real zero.
     */
    @SerializedName("used_quota")
    @Expose
    private int usedQuota;
    @SerializedName("membership")
    @Expose
    private Membership membership;
    @SerializedName("ticker")
    @Expose
    private String ticker;
    /**
     * Defaults to false when show_premium is absent.
     */
    @SerializedName("show_premium")
    @Expose
    private boolean showPremium;
    /**
     * Defaults to 0 when default_quota is absent.
     */
    @SerializedName("default_quota")
    @Expose
    private int defaultQuota;

    public int getUsedQuota() {
        return usedQuota;
    }

    public void setUsedQuota(int usedQuota) {
        this.usedQuota = usedQuota;
    }

    public Membership getMembership() {
        return membership;
    }

    public void setMembership(Membership membership) {
        this.membership = membership;
    }

    public String getTicker() {
        return ticker;
    }

    public void setTicker(String ticker) {
        this.ticker = ticker;
    }

    public boolean isShowPremium() {
        return showPremium;
    }

    public void setShowPremium(boolean showPremium) {
        this.showPremium = showPremium;
    }

    public int getDefaultQuota() {
        return defaultQuota;
    }

    public void setDefaultQuota(int defaultQuota) {
        this.defaultQuota = defaultQuota;
    }

    @Override
    public String toString() {
        return "UserMembershipResult{" +
            "usedQuota=" + usedQuota +
            "\n, membership=" + membership +
            "\n, ticker='" + ticker + '\'' +
            "\n, showPremium=" + showPremium +
            "\n, defaultQuota=" + defaultQuota +
            '}';
    }
}
