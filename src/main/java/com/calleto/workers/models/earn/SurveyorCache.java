/*
 * Keeps one Realm row per user, keyed by userId, with an int named surveyor, a total count, a
 * balance, a status string, an id and a highlight flag. Every field has a plain getter and setter
 * pair with no checks.
 */
package com.calleto.workers.models.earn;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class SurveyorCache extends RealmObject {
    /**
     * Primary key, so there is at most one row per userId; id below carries no uniqueness rule.
     */
    @PrimaryKey
    private int userId;
    private int surveyor;
    private int totalCount;
    private int balance;
    private String status;
    private int id;
    /**
     * The field keeps the is prefix while its accessors are isShowHighLight and setShowHighLight;
     * it is false until set.
     */
    private boolean isShowHighLight;
    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getSurveyor() {
        return surveyor;
    }

    public void setSurveyor(int surveyor) {
        this.surveyor = surveyor;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isShowHighLight() {
        return isShowHighLight;
    }

    public void setShowHighLight(boolean showHighLight) {
        isShowHighLight = showHighLight;
    }
}
