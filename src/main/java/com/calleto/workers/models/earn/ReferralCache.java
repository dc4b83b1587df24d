/*
 * Realm row of per-user referral figures and a highlight flag, keyed by userId so each user has at
 * most one row. The class holds plain fields with getters and setters and no logic.
 */
package com.calleto.workers.models.earn;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class ReferralCache extends RealmObject {
    @PrimaryKey
    private int userId;
    private int referral;
    private int totalCount;
    private int balance;
    /**
     * Reads false until setShowHighLight stores true.
     */
    private boolean isShowHighLight;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getReferral() {
        return referral;
    }

    public void setReferral(int referral) {
        this.referral = referral;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public boolean isShowHighLight() {
        return isShowHighLight;
    }

    public void setShowHighLight(boolean showHighLight) {
        isShowHighLight = showHighLight;
    }
}
