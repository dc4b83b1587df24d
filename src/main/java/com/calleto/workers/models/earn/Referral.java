/*
 * Realm-stored, Serializable record of one referred user, filled from JSON through the Gson
 * @SerializedName keys and keyed by the server id. Its derived flags look only at whether the pay
 * and withdraw date strings are empty and whether the commission is positive. getMonthGroup hands
 * the signup date to DateTimeUtils to get a grouping label.
 */
package com.calleto.workers.models.earn;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.calleto.workers.util.DateTimeUtils;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

public class Referral extends RealmObject implements Serializable {
    @SerializedName("id")
    @Expose
    @PrimaryKey
    private int id;
    @SerializedName("new_user_name")
    @Expose
    private String userName;
    @SerializedName("new_user_email")
    @Expose
    private String userEmail;
    @SerializedName("referee_pay_date")
    @Expose
    private String payDate;
    @SerializedName("referer_commission")
    @Expose
    private int commission;
    @SerializedName("referee_signup_date")
    @Expose
    private String singupDate;
    @SerializedName("referer_withdraw_date")
    @Expose
    private String withdrawDate;
    @SerializedName("last_update_time")
    @Expose
    private String upgradedDate;
    /**
     * Carries no Gson annotations, unlike the fields above, and is filled through setUserId.
     */
    private int userId;

    public int getCommission() {
        return commission;
    }

    public void setCommission(int commission) {
        this.commission = commission;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getWithdrawDate() {
        return withdrawDate;
    }

    public String getSingupDate() {
        return singupDate;
    }

    public String getPayDate() {
        return payDate;
    }

    public String getUpgradedDate() {
        return upgradedDate;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so a missing pay date counts as not upgraded.
     */
    public boolean isUpgrade() {
        return !TextUtils.isEmpty(payDate);
    }

    /**
     * hasNotPaid and isPayPal are exact opposites: an empty or null withdraw date makes the first
     * true and the second false.
     */
    public boolean hasNotPaid() {
        return TextUtils.isEmpty(withdrawDate);
    }

    public boolean isPayPal() {
        return !TextUtils.isEmpty(withdrawDate);
    }

    /**
     * A commission of zero or below counts as no earning.
     */
    public boolean isEarn() {
        return commission > 0;
    }

    public String getMonthGroup() {
        return DateTimeUtils.referralGroupDate(getSingupDate());
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
