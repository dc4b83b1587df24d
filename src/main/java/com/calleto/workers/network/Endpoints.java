/*
 * Declares the Retrofit calls the app makes against two servers: the base API for membership,
 * Uber, waitlist, incentives, banks and reports, and the heatmap service for routes and points.
 * Each is a form-encoded POST returning an RxJava Observable. Typed results are parsed into
 * models, while ResponseBody returns the raw reply for the caller to read. Most calls send userId
 * and apiKey as form fields, and calls under m/user/{id}/ also take the id for the path.
 */
package com.calleto.workers.network;

import com.calleto.workers.models.bank.Bank;
import com.calleto.workers.models.earn.Paypal;
import com.calleto.workers.models.earn.Referral;
import com.calleto.workers.models.earn.SurveyPanel;
import com.calleto.workers.models.earn.Surveyor;
import com.calleto.workers.models.network.RouteFeedbackResult;
import com.calleto.workers.models.network.RouteResult;
import com.calleto.workers.models.network.UberActivateResult;
import com.calleto.workers.models.network.UberStatusResult;
import com.calleto.workers.models.network.UserMembershipResult;
import com.calleto.workers.models.network.WaitListStatusResult;

import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;
import rx.Observable;

/**
 * Retrofit calls on the base API (injected as @Named("base")) and on the heatmap service
 * (@Named("heatmap"), see NetModule). Like the app's Volley calls, each one is a POST that carries
 * the user's credentials as the fields userId and apiKey; where the user id is passed twice, the
 * second one is the path segment of /m/user/{id}/.
 */
public interface Endpoints {

    @FormUrlEncoded
    @POST("m/user/membership/")
    Observable<UserMembershipResult> getMembershipStatus(@Field("userId") int userId,
                                                         @Field("apiKey") String apiKey);

    /**
     * Callers pass the same user id twice: once as the userId field and once as the {id} path
     * segment.
     */
    @FormUrlEncoded
    @POST("m/user/{id}/uber/status/")
    Observable<UberStatusResult> getUberStatus(@Field("userId") int userId, @Field("apiKey") String apiKey,
                                               @Path("id") int id);

    @FormUrlEncoded
    @POST("m/user/{id}/waitlist/status/")
    Observable<WaitListStatusResult> getWaitlistStatus(@Field("userId") int userId,
                                                       @Field("apiKey") String apiKey, @Path("id") int id);

    /**
     * Sends the invite code and answers with the resulting waitlist status rather than a bare
     * success flag.
     */
    @FormUrlEncoded
    @POST("m/user/{id}/waitlist/invite/")
    Observable<WaitListStatusResult> tryInviteCode(@Field("userId") int userId, @Field("apiKey") String apiKey,
                                                   @Field("code") String code, @Path("id") int id);

    /**
     * Answers with the raw body, so the caller decides how to read the reply.
     */
    @FormUrlEncoded
    @POST("m/user/{id}/compass/request/")
    Observable<ResponseBody> requestCompassAccess(@Field("userId") int userId, @Field("apiKey") String apiKey,
                                                  @Path("id") int id);

    @FormUrlEncoded
    @POST("m/user/{id}/uber/activate/")
    Observable<UberActivateResult> activateUber(@Field("userId") int userId, @Field("apiKey") String apiKey,
                                                @Field("access_token") String accessToken,
                                                @Field("refresh_token") String refreshToken,
                                                @Field("expiration_time") Long expirationTime,
                                                @Path("id") int id);

    /**
     * Uses the same UberActivateResult model as activateUber, so both calls can be read with the
     * same flags.
     */
    @FormUrlEncoded
    @POST("m/user/{id}/uber/deactivate/")
    Observable<UberActivateResult> deactivateUber(@Field("userId") int userId, @Field("apiKey") String apiKey,
                                                  @Path("id") int id);

    @FormUrlEncoded
    @POST("m/incentive/referral/query/")
    Observable<List<Referral>> queryReferralInfo(@Field("userId") int userId, @Field("apiKey") String apiKey);

    @FormUrlEncoded
    @POST("m/incentive/survey/panel/query/")
    Observable<List<SurveyPanel>> querySurveyPanelInfo(@Field("userId") int userId,
                                                       @Field("apiKey") String apiKey);

    /**
     * The page field selects one page of surveyor results. Other list queries here take no paging.
     */
    @FormUrlEncoded
    @POST("m/incentive/surveyor/query/")
    Observable<List<Surveyor>> querySurveyorInfo(@Field("userId") int userId, @Field("apiKey") String apiKey,
                                                 @Field("page") int page);

    /**
     * Start and complete take the same survey_id and return raw bodies, so the caller interprets
     * success.
     */
    @FormUrlEncoded
    @POST("m/incentive/survey/start/")
    Observable<ResponseBody> startSurvey(@Field("userId") int userId, @Field("apiKey") String apiKey,
                                         @Field("survey_id") int surveyId);

    @FormUrlEncoded
    @POST("m/incentive/survey/complete/")
    Observable<ResponseBody> completeSurvey(@Field("userId") int userId, @Field("apiKey") String apiKey,
                                            @Field("survey_id") int surveyId);

    /**
     * Sends a key and a numeric type along with the credentials. Their values are chosen by the
     * caller.
     */
    @FormUrlEncoded
    @POST("m/user/membership/extend/")
    Observable<ResponseBody> extendMembership(@Field("userId") int userId, @Field("apiKey") String apiKey,
                                              @Field("key") String key, @Field("type") int type);

    @FormUrlEncoded
    @POST("m/incentive/payment/query/")
    Observable<Paypal> fetchPayment(@Field("userId") int userId, @Field("apiKey") String apiKey);

    /**
     * Returns the current list of connected banks, and an empty list means none are connected.
     */
    @FormUrlEncoded
    @POST("m/incentive/bank/list/")
    Observable<List<Bank>> requestBanks(@Field("userId") int userId, @Field("apiKey") String apiKey);

    /**
     * bank_id goes as a String, and the reply is again a bank list.
     */
    @FormUrlEncoded
    @POST("m/incentive/bank/deactivate/")
    Observable<List<Bank>> deactivateBank(@Field("userId") int userId, @Field("apiKey") String apiKey,
                                          @Field("bank_id") String bankId);

    /**
     * from and to are sent as strings without formatting here, so callers must format the dates as
     * the server expects. The expense report below takes the same pair.
     */
    @FormUrlEncoded
    @POST("m/report/mileage/")
    Observable<ResponseBody> triggerMileageReport(@Field("userId") int userId, @Field("apiKey") String apiKey,
                                                  @Field("from") String from, @Field("to") String to);

    @FormUrlEncoded
    @POST("m/report/expense/")
    Observable<ResponseBody> triggerExpenseReport(@Field("userId") int userId, @Field("apiKey") String apiKey,
                                                  @Field("from") String from, @Field("to") String to);

    // heatmap service

    @FormUrlEncoded
    @POST("u/service/route/")
    Observable<RouteResult> requestRoute(@Field("userId") int userId, @Field("apiKey") String apiKey);

    /**
     * Sends a centre point and an integer radius along with the credentials, and returns the raw
     * body.
     */
    @FormUrlEncoded
    @POST("u/service/route/refresh/")
    Observable<ResponseBody> refreshRoute(@Field("userId") int userId, @Field("apiKey") String apiKey,
                                          @Field("latitude") double latitude, @Field("longitude") double longitude,
                                          @Field("radius") int radius);

    /**
     * The only call here without userId and apiKey. It identifies the sender by the key field
     * alone and sends one point with its timestamp, type and source codes.
     */
    @FormUrlEncoded
    @POST("u/service/point/dump/")
    Observable<ResponseBody> dumpNewPoint(@Field("key") String key, @Field("timestamp") long timestamp,
                                          @Field("latitude") double latitude, @Field("longitude") double longitude,
                                          @Field("point_type") int pointType, @Field("source") int source);

    /**
     * Reports a route's start point and time, its end point, the current point and time, and an
     * integer feedback code, all as separate form fields.
     */
    @FormUrlEncoded
    @POST("u/service/route/feedback/")
    Observable<RouteFeedbackResult> sendRoutingFeedback(@Field("userId") int userId, @Field("apiKey") String apiKey,
                                                        @Field("start_latitude") double startLatitude,
                                                        @Field("start_longitude") double startLongitude,
                                                        @Field("start_timestamp") long startTimestamp,
                                                        @Field("end_latitude") double endLatitude,
                                                        @Field("end_longitude") double endLongitude,
                                                        @Field("latitude") double latitude,
                                                        @Field("longitude") double longitude,
                                                        @Field("timestamp") long timestamp,
                                                        @Field("feedback") int feedback);
}
