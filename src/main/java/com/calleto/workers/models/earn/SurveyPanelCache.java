/*
 * Stores one Realm row per user, keyed by userId, holding an int named surveyPanel, a total count,
 * a balance, a status string, an id and a highlight flag. It has no logic: values go in through
 * setters and are read back unchanged.
 */
package com.calleto.workers.models.earn;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class SurveyPanelCache extends RealmObject {
    /**
     * userId is the primary key, so the table holds at most one row per user; id below is a
     * separate ordinary field with no uniqueness rule.
     */
    @PrimaryKey
    private int userId;
    private int surveyPanel;
    private int totalCount;
    private int balance;
    /**
     * status is the only reference field here and stays null until set.
     */
    private String status;
    private int id;
    private boolean showHighLight;


    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getSurveyPanel() {
        return surveyPanel;
    }

    public void setSurveyPanel(int surveyPanel) {
        this.surveyPanel = surveyPanel;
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
        return showHighLight;
    }

    public void setShowHighLight(boolean showHighLight) {
        this.showHighLight = showHighLight;
    }
}
