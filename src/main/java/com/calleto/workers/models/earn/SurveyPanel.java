/*
 * Models one user's record for one survey: Gson fills it from JSON using the serialized names, and
 * Realm stores it as a row keyed by id. Schedule checks and display values such as month group,
 * open date, reward and hash are read through the nested survey. Each falls back to false, an
 * empty string or 0 when survey is null, so callers need no null check of their own. Only note,
 * payout date and completed can be changed after loading.
 */
package com.calleto.workers.models.earn;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

public class SurveyPanel extends RealmObject implements Serializable {
    /**
     * Realm primary key, so each stored record needs a distinct id.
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
     * May be null when the JSON lacks this key; every delegating method below checks for that.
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
     * With no survey, this and the two checks below all return false, so such a record counts as
     * neither expired, active nor upcoming.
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

    public long getOpenDate() {
        if (survey != null) {
            return survey.getOpenDate();
        }
        return 0;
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
}
