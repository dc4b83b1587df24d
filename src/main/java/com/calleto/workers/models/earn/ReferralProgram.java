/*
 * Realm row holding one integer per earning channel for a user, keyed by userId so a user has at
 * most one row. Nothing here validates or combines the values; callers read and write each counter
 * through its own getter and setter.
 */
package com.calleto.workers.models.earn;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class ReferralProgram extends RealmObject {
    @PrimaryKey
    private int userId;
    /**
     * Unset int fields read as 0, so a fresh row reports zero for every channel.
     */
    private int uberConnection;
    private int ads;
    private int surveyPanel;
    private int referral;
    private int surveyor;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getUberConnection() {
        return uberConnection;
    }

    public void setUberConnection(int uber) {
        this.uberConnection = uber;
    }

    public int getAds() {
        return ads;
    }

    public void setAds(int ads) {
        this.ads = ads;
    }

    public int getSurveyPanel() {
        return surveyPanel;
    }

    public void setSurveyPanel(int surveyPanel) {
        this.surveyPanel = surveyPanel;
    }

    public int getReferral() {
        return referral;
    }

    public void setReferral(int referral) {
        this.referral = referral;
    }

    public int getSurveyor() {
        return surveyor;
    }

    public void setSurveyor(int surveyor) {
        this.surveyor = surveyor;
    }

}
