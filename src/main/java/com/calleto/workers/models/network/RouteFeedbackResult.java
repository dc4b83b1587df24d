/*
 * A Gson model of a route feedback record: start, end and feedback points as latitude/longitude
 * pairs, start and feedback timestamps, and numeric ids plus user_feedback. Every field is a boxed
 * Float, Long or String, so a missing key leaves null rather than 0, and callers that unbox must
 * check for null first. Unlike the sibling models, it defines no toString.
 */
package com.calleto.workers.models.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RouteFeedbackResult {

    /**
     * Float keeps about seven significant digits. Near 37 degrees the spacing between
     * representable values is roughly 0.000004 degrees, so finer coordinates are rounded.
     */
    @SerializedName("end_latitude")
    @Expose
    private Float endLatitude;
    @SerializedName("feedback_latitude")
    @Expose
    private Float feedbackLatitude;
    @SerializedName("end_longitude")
    @Expose
    private Float endLongitude;
    @SerializedName("id")
    @Expose
    private Long id;
    /**
     * Timestamps stay as unparsed strings, so any comparison between them is lexical unless the
     * caller parses them.
     */
    @SerializedName("start_timestamp")
    @Expose
    private String startTimestamp;
    @SerializedName("user_id")
    @Expose
    private Long userId;
    @SerializedName("start_longitude")
    @Expose
    private Float startLongitude;
    @SerializedName("feedback_timestamp")
    @Expose
    private String feedbackTimestamp;
    @SerializedName("start_latitude")
    @Expose
    private Float startLatitude;
    @SerializedName("feedback_longitude")
    @Expose
    private Float feedbackLongitude;
    /**
     * Stored as a boxed Long, so a missing key yields null.
     */
    @SerializedName("user_feedback")
    @Expose
    private Long userFeedback;

    public String getStartTimestamp() {
        return startTimestamp;
    }

    public void setStartTimestamp(String startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getFeedbackTimestamp() {
        return feedbackTimestamp;
    }

    public void setFeedbackTimestamp(String feedbackTimestamp) {
        this.feedbackTimestamp = feedbackTimestamp;
    }

    public Float getFeedbackLongitude() {
        return feedbackLongitude;
    }

    public void setFeedbackLongitude(Float feedbackLongitude) {
        this.feedbackLongitude = feedbackLongitude;
    }

    public Long getUserFeedback() {
        return userFeedback;
    }

    public void setUserFeedback(Long userFeedback) {
        this.userFeedback = userFeedback;
    }

    public Float getStartLatitude() {
        return startLatitude;
    }

    public void setStartLatitude(Float startLatitude) {
        this.startLatitude = startLatitude;
    }

    public Float getStartLongitude() {
        return startLongitude;
    }

    public void setStartLongitude(Float startLongitude) {
        this.startLongitude = startLongitude;
    }

    public Float getEndLatitude() {
        return endLatitude;
    }

    public void setEndLatitude(Float endLatitude) {
        this.endLatitude = endLatitude;
    }

    public Float getFeedbackLatitude() {
        return feedbackLatitude;
    }

    public void setFeedbackLatitude(Float feedbackLatitude) {
        this.feedbackLatitude = feedbackLatitude;
    }

    public Float getEndLongitude() {
        return endLongitude;
    }

    public void setEndLongitude(Float endLongitude) {
        this.endLongitude = endLongitude;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
