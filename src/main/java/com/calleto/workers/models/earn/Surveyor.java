/*
 * Holds a user's record for one survey, with the same JSON keys and Realm layout as SurveyPanel
 * and keyed by id. Gson fills the fields. The status checks and the month group, reward, hash and
 * campaign id values are passed through from the nested survey, returning false, an empty string
 * or 0 when it is null. Unlike SurveyPanel it has no open-date accessor, and only note, payout
 * date and completed have setters.
 */
package com.calleto.workers.models.earn;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

public class Surveyor extends RealmObject implements Serializable{
    /**
     * Realm primary key, so each stored Surveyor needs a distinct id.
     */
    @PrimaryKey
    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("user_id")
    @Expose
    private int userId;
    @SerializedName("survey_complete_time")
    @Expose
    private String surveyCompleteTime;
    @SerializedName("completed")
    @Expose
    private boolean completed;
    @SerializedName("survey_id")
    @Expose
    private int surveyId;
    @SerializedName("payout_date")
    @Expose
    private String payoutDate;
    /**
     * Left null when the JSON has no survey key; the accessors below then return their fallback
     * values.
     */
    @SerializedName("survey")
    @Expose
    private Survey survey;
    @SerializedName("note")
    @Expose
    private String note;

    public int getId() {
        return id;
    }

    public int getUserId() {
        return userId;
    }

    public String getSurveyCompleteTime() {
        return surveyCompleteTime;
    }

    public boolean isCompleted() {
        return completed;
    }

    public String getPayoutDate() {
        return payoutDate;
    }

    public int getSurveyId() {
        return surveyId;
    }

    public Survey getSurvey() {
        return survey;
    }


    /**
     * False without a survey; for example, a record whose JSON omitted survey reports isExpired,
     * isActive and isUpComing all false.
     */
    public boolean isExpired() {
        return survey != null && survey.isExpired();
    }

    public boolean isActive() {
        return survey != null && survey.isActive();
    }


    public boolean isUpComing() {
        return survey != null && survey.isUpComing();
    }

    public String getMonthGroup() {
        if (survey != null) {
            return survey.getMonthGroup();
        }
        return "";
    }


    public int getReward() {
        if (survey != null) {
            return survey.getReward();
        }
        return 0;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNote() {
        return note;
    }

    public void setPayoutDate(String payoutDate) {
        this.payoutDate = payoutDate;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public String getHash() {
        return survey != null ? survey.getSurveyHash(): "";
    }

    /**
     * Returns an empty string, not null, when there is no survey, so callers can compare or
     * display the result directly.
     */
    public String getCampaignId() {
        if (survey != null) {
            return survey.getCampaignId();
        }
        return "";
    }
}
