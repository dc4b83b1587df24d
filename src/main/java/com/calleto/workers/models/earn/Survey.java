/*
 * Realm-stored, Serializable survey entry parsed from JSON through Gson keys and keyed by the
 * server id. Its state checks pass the open and close date strings to DateTimeUtils and classify
 * the survey by the signs of the two comparisons. getMonthGroup and getOpenDate turn the open date
 * into a grouping label and a numeric time. Only the open date, close date and reward have
 * setters.
 */
package com.calleto.workers.models.earn;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.calleto.workers.util.DateTimeUtils;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

public class Survey extends RealmObject implements Serializable {
    @Expose
    @SerializedName("id")
    @PrimaryKey
    private int id;
    @Expose
    @SerializedName("reward")
    private int reward;
    @Expose
    @SerializedName("survey_open_date")
    private String surveyOpen;
    @Expose
    @SerializedName("survey_close_date")
    private String surveyClose;
    @Expose
    @SerializedName("survey_id")
    private int surveyId;
    @Expose
    @SerializedName("survey_title")
    private String surveyTitle;
    @Expose
    @SerializedName("survey_hash")
    private String surveyHash;

    @Expose
    @SerializedName("campaign_id")
    private String campaignId;

    @Expose
    @SerializedName("valid")
    private boolean validSurvey;

    public int getId() {
        return id;
    }

    public int getReward() {
        return reward;
    }

    public String getSurveyOpen() {
        return surveyOpen;
    }

    public String getSurveyClose() {
        return surveyClose;
    }

    public int getSurveyId() {
        return surveyId;
    }

    public String getSurveyTitle() {
        return surveyTitle;
    }

    /**
     * Needs both comparisons to be positive. Empty dates give false in all three state checks. The
     * three checks are mutually exclusive, because expired needs a positive close comparison while
     * the other two need a negative one.
     */
    public boolean isExpired() {
        return !TextUtils.isEmpty(surveyOpen) && !TextUtils.isEmpty(surveyClose)
                && DateTimeUtils.compareDate(surveyOpen) > 0 && DateTimeUtils.compareCloseDate(surveyClose) > 0;
    }

    public boolean isActive() {
        return !TextUtils.isEmpty(surveyOpen) && !TextUtils.isEmpty(surveyClose)
                && DateTimeUtils.compareDate(surveyOpen) >= 0 && DateTimeUtils.compareCloseDate(surveyClose) < 0;
    }

    /**
     * Sign combinations that no check covers, such as a close comparison of exactly 0, leave all
     * three checks false, so a survey can be none of expired, active or upcoming.
     */
    public boolean isUpComing() {
        return !TextUtils.isEmpty(surveyOpen) && !TextUtils.isEmpty(surveyClose)
                && DateTimeUtils.compareDate(surveyOpen) < 0 && DateTimeUtils.compareCloseDate(surveyClose) < 0;
    }

    /**
     * An empty open date gives "" here and 0 from getOpenDate, without calling DateTimeUtils.
     */
    public String getMonthGroup() {
        if (!TextUtils.isEmpty(getSurveyOpen())) {
            return DateTimeUtils.surveyGroupDate(getSurveyOpen());
        } else {
            return "";
        }
    }

    public long getOpenDate() {
        if (!TextUtils.isEmpty(getSurveyOpen())) {
            return DateTimeUtils.surveyOpenDate(getSurveyOpen());
        } else {
            return 0;
        }
    }

    public void setSurveyOpen(String surveyOpen) {
        this.surveyOpen = surveyOpen;
    }

    public void setSurveyClose(String surveyClose) {
        this.surveyClose = surveyClose;
    }

    public void setReward(int reward) {
        this.reward = reward;
    }

    public String getSurveyHash() {
        return surveyHash;
    }

    public String getCampaignId() {
        return campaignId;
    }
}
