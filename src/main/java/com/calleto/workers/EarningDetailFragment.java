/*
 * Drives the earnings screen: up to five incentive sections (referral, survey panel, surveyor,
 * account connection and trial offers), where the user can enroll, share a code, take surveys, and
 * open history or offer screens. State comes from a POST to the incentive matrix endpoint, parsed
 * into a ReferralProgram. Its per-section values (0 not enrolled, 1 enrolled, 2 hidden) choose
 * which views show, and a network-driven redraw makes each enrolled section fetch its own details.
 * Each section then rebuilds a cache object through EarnHelper and asks whether it changed. While
 * MainActivity.earnHighLight is set, a change is drawn as a highlight plus a dot, which the scroll
 * listener later clears and saves. Surveys run through the SurveyMonkey SDK: start and completion
 * are reported to the server, and the outcome arrives as local broadcasts. All Rx requests share
 * one CompositeSubscription, which onDestroy cancels.
 */
package com.calleto.workers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.amplitude.api.Amplitude;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.flurry.android.FlurryAgent;
import com.calleto.workers.earn.AdsDetailActivity;
import com.calleto.workers.earn.ReferralHistoryActivity;
import com.calleto.workers.earn.SurveyHistoryActivity;
import com.calleto.workers.earn.TrialProgramActivity;
import com.calleto.workers.helpers.AnswerMarketService;
import com.calleto.workers.helpers.EarnHelper;
import com.calleto.workers.helpers.OnResponseListener;
import com.calleto.workers.helpers.SharedPrefHelper;
import com.calleto.workers.helpers.SharedPrefsHelper;
import com.calleto.workers.helpers.SherpaNetworkManager;
import com.calleto.workers.models.ads.AddPreview;
import com.calleto.workers.models.earn.Referral;
import com.calleto.workers.models.earn.ReferralCache;
import com.calleto.workers.models.earn.ReferralProgram;
import com.calleto.workers.models.earn.SurveyPanel;
import com.calleto.workers.models.earn.SurveyPanelCache;
import com.calleto.workers.models.earn.Surveyor;
import com.calleto.workers.models.earn.SurveyorCache;
import com.calleto.workers.models.earn.TrialCache;
import com.calleto.workers.models.earn.UberConnectCache;
import com.calleto.workers.models.network.UberStatusResult;
import com.calleto.workers.network.Endpoints;
import com.calleto.workers.setting.EarnUberConnectActivity;
import com.calleto.workers.setting.PaymentConnectActivity;
import com.calleto.workers.util.DateTimeUtils;
import com.calleto.workers.util.ProgressIndicator;
import com.surveymonkey.surveymonkeyandroidsdk.SurveyMonkey;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Named;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Implements View.OnClickListener so every tappable view wired in onCreateView is routed through
 * the single onClick switch.
 */
public class EarningDetailFragment extends Fragment implements View.OnClickListener {

    private final static String TAG = "EarningDetailFragment";
    /**
     * Request code handed to the SurveyMonkey SDK twice in takeSurvey: once when it is prepared
     * and once when its feedback activity is launched for a result.
     */
    public static final int SM_REQUEST_CODE = 109;
    private TextView referredCount, codeShare, balanceCount, enrollWork;
    TextView surveyCount, surveyBalance, txtTerm, txtPrivacy,
            expireType, txtDay, txtHour, txtMins, txtSec, surveyorStatus, surveyorCount;
    private Button btnShareCode, btnEnroll;
    Button btnSurveyEnroll, btnSurvey, btnEnrollSurveyor, btnSurveyorTake, btnUberEnroll,
            btnEnrollTrial, btnTrialOffer;
    private RelativeLayout referralEnrollView, referralEnrolledView;
    RelativeLayout surveyEnroll, surveyEnrolled, surveyorEnroll, surveyorEnrolled,
            trialEnroll, trialEnrolled;
    private ImageView btnHistoryView, referralImage;
    ImageView surveyImage, surveyorImage, trialImage;
    private TextView enrolledWork;
    LinearLayout surveyDetail, surveyorDetail;
    private CountDownTimer countDownTimer;
    /**
     * referralCode is read from SharedPrefHelper in onCreateView. When it is empty, both the
     * displayed and the shared code fall back to EarnHelper.generateCode for the user id.
     */
    private String referralCode, urlAnswerRequest;
    /**
     * isRequesting and isSurveyRequesting are true while referral or survey history is loading.
     * They block history and payment navigation meanwhile. isStarting blocks a second takeSurvey
     * until the SDK run ends or the fragment resumes. The five ...Status flags mark a section that
     * currently carries a change highlight; the scroll listener and the delayed disable runnables
     * clear them.
     */
    private boolean isReload, isRequesting, isSurveyRequesting, isStarting, isReferralStatus, isTrialStatus,
            isUberStatus, isSurveyorStatus, isSurveyPanelStatus;
    private ProgressIndicator progressIndicator;
    @Inject
    @Named("base")
    Endpoints endpoints;
    @Inject
    SharedPrefsHelper prefs;
    ReferralProgram referralProgram;
    private RelativeLayout referralView;
    RelativeLayout surveyView, surveyorView, uberView, trialView;
    private List<Referral> listReferrals;
    private SwipeRefreshLayout swipeLayout;
    private Activity activity;
    private BroadcastReceiver localBroadcastReceiver;
    /**
     * One SDK instance per fragment. takeSurvey uses it twice: first onStart, then to launch the
     * feedback activity once the server accepts the start.
     */
    private SurveyMonkey sdkInstance = new SurveyMonkey();
    /**
     * Static, so the id of the survey in progress outlives this fragment instance. It is set only
     * after the server accepts a start, so 0 means there is nothing to complete, and the broadcast
     * receiver then skips completeSurvey.
     */
    private static int startSurveyId;
    private List<SurveyPanel> listSurveys;
    private SurveyPanel surveyPanelSelected;
    private Surveyor surveyorSelected;
    private List<Surveyor> listSurveyors;
    private int userId;
    /**
     * Static flag set when a survey is launched from the surveyor section. completeSurvey consumes
     * it to decide whether to extend membership. The error broadcast and the completion error path
     * reset it.
     */
    private static boolean isTakeSurveyor;
    private ScrollView scrollView;
    /**
     * Program state codes as stored in ReferralProgram. Each section shows its enroll card for 0,
     * its enrolled card for 1, and is hidden entirely for 2. The same ints are also passed to
     * enroll and navigateUpdatePayment, where they become a URL path segment or an intent extra.
     */
    private static final int NOT_ENROLLED = 0;
    private static final int ENROLLED = 1;
    private static final int DISABLE = 2;
    /**
     * Static caches shared by every instance of this fragment, holding the last built snapshot of
     * each section. The scroll listener and the delayed runnables read them to clear highlights,
     * so they may still be null when those run, which their null checks allow for.
     */
    private static UberConnectCache uberConnectCache;
    private static SurveyorCache surveyorCache;
    private static SurveyPanelCache surveyPanelCache;
    private static ReferralCache referralCache;
    private static TrialCache trialCache;
    /**
     * Every Rx request is added here so onDestroy can cancel them all in one call. Callbacks that
     * still arrive check isAdded before touching views.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Starts as an empty list. getAdsInfo replaces its content with one preview, while reloadData
     * may reassign it to whatever EarnHelper.loadAds returns.
     */
    private List<AddPreview> adsList = new ArrayList<>();
    /**
     * The preview the offers button opens. handleClickOffer does nothing while it is null.
     */
    private AddPreview addPreview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity is captured once here and used by the network and navigation code. It
        // is never cleared, so the callbacks rely on isAdded checks to avoid touching a detached
        // fragment.
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_earning_detail, container,
                false);
        // Injection must run before prefs is read on the next line and before endpoints is used by
        // any query.
        SherpaApplication.getComponent().inject(this);
        userId = prefs.getUserId();
        swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh);

        // Setup refresh listener which triggers new data loading
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing MainActivity.earnHighLight before reloading means the rebuilt sections
                // save their caches instead of drawing highlights. A manual pull-to-refresh
                // therefore acknowledges any pending changes.
                swipeLayout.setRefreshing(true);
                MainActivity.earnHighLight = false;
                queryIncentiveState();
            }
        });

        scrollView = rootView.findViewById(R.id.scroll_view);
        // Clears change highlights as the user scrolls. Content counts as scrolled to the bottom
        // when the child's bottom is no greater than the visible height plus the scroll offset.
        // There, the surveyor highlight is cleared at once, and trial and connection highlights
        // after a 3 second delay. Above the bottom, a pixel offset from 800 up to 1700 clears the
        // referral highlight, and 1700 or more clears the survey panel one. Each clear saves the
        // cache with its highlight off, so the same change is not shown again.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (scrollView != null) {
                    if (scrollView.getChildAt(0).getBottom() <= (scrollView.getHeight() + scrollView.getScrollY())){
                        if (isSurveyorStatus) {
                            isSurveyorStatus = false;
                            if (surveyorCache != null) {
                                surveyorCache.setShowHighLight(false);
                                EarnHelper.saveSurveyorCache(surveyorCache);
                                highlightSurveyorProgram(false, surveyorCache);
                            }
                        }
                        disableTrial();
                        disableUber();
                    } else {
                        // Example: scrollY 1200 clears only the referral highlight; scrollY 2000
                        // short of the bottom clears only the survey panel highlight. The status
                        // flags make later scroll events in the same band no-ops.
                        int scrollY = scrollView.getScrollY();
                        if (scrollY >= 800 && scrollY < 1700){
                            if (isReferralStatus) {
                                isReferralStatus = false;
                                if (referralCache != null) {
                                    referralCache.setShowHighLight(false);
                                    EarnHelper.saveReferralCache(referralCache);
                                    highlightReferralProgram(false, referralCache);
                                }
                            }
                        }
                        if (scrollY >= 1700) {
                            if (isSurveyPanelStatus) {
                                isSurveyPanelStatus = false;
                                if (surveyPanelCache != null) {
                                    surveyPanelCache.setShowHighLight(false);
                                    EarnHelper.saveSurveyCache(surveyPanelCache);
                                    highlightSurveyProgram(false, surveyPanelCache);
                                }
                            }
                        }
                    }
                }
            }
        });

        referralView = (RelativeLayout) rootView.findViewById(R.id.referral_program_layout);
        referralEnrollView = (RelativeLayout) rootView.findViewById(R.id.referral_enroll);
        referralEnrolledView = rootView.findViewById(R.id.referral_enrolled);
        referralImage = rootView.findViewById(R.id.img_referral);
        referredCount = (TextView) rootView.findViewById(R.id.txt_referral_count);
        codeShare = (TextView) rootView.findViewById(R.id.txt_code);
        balanceCount = (TextView) rootView.findViewById(R.id.txt_balance);
        btnEnroll = (Button) rootView.findViewById(R.id.btn_referral_enroll);
        btnShareCode = (Button) rootView.findViewById(R.id.btn_share_code);
        btnHistoryView = (ImageView) rootView.findViewById(R.id.view_history);
        enrollWork = (TextView) rootView.findViewById(R.id.txt_how_works);
        enrollWork.setPaintFlags(enrollWork.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        enrollWork.setOnClickListener(this);
        btnEnroll.setOnClickListener(this);
        btnShareCode.setOnClickListener(this);
        btnHistoryView.setOnClickListener(this);
        enrolledWork = rootView.findViewById(R.id.txt_enrolled_how_works);
        enrolledWork.setPaintFlags(enrollWork.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        enrolledWork.setOnClickListener(this);
        // The referral counts area opens referral history too, sharing the isRequesting guard with
        // the history icon.
        LinearLayout surveyLayout = (LinearLayout) rootView.findViewById(R.id.referred_layout);
        surveyLayout.setOnClickListener(this);

        surveyView = rootView.findViewById(R.id.survey_panel);
        surveyEnroll = rootView.findViewById(R.id.survey_enroll);
        surveyEnrolled = rootView.findViewById(R.id.survey_enrolled);
        surveyImage = rootView.findViewById(R.id.img_survey);
        btnSurveyEnroll = (Button) rootView.findViewById(R.id.btn_survey_enroll);
        btnSurveyEnroll.setOnClickListener(this);
        txtPrivacy = rootView.findViewById(R.id.txt_privacy);
        txtTerm = rootView.findViewById(R.id.txt_terms);
        txtTerm.setOnClickListener(this);
        txtPrivacy.setOnClickListener(this);
        surveyCount = rootView.findViewById(R.id.txt_survey_count);
        surveyBalance = rootView.findViewById(R.id.txt_survey_balance);
        btnSurvey = rootView.findViewById(R.id.btn_survey_desc);
        btnSurvey.setOnClickListener(this);
        expireType = rootView.findViewById(R.id.txt_expire_type);
        txtDay = rootView.findViewById(R.id.txt_day);
        txtHour = rootView.findViewById(R.id.txt_hour);
        txtMins = rootView.findViewById(R.id.txt_minus);
        txtSec = rootView.findViewById(R.id.txt_second);
        surveyDetail = rootView.findViewById(R.id.survey_detail);
        LinearLayout viewHistory = rootView.findViewById(R.id.survey_layout);
        viewHistory.setOnClickListener(this);

        surveyorView = rootView.findViewById(R.id.surveyor_program);
        surveyorEnroll = rootView.findViewById(R.id.surveyor_enroll);
        surveyorEnrolled = rootView.findViewById(R.id.surveyor_enrolled);
        surveyorImage = rootView.findViewById(R.id.img_surveyor);
        btnEnrollSurveyor = rootView.findViewById(R.id.btn_surveyor_enroll);
        btnEnrollSurveyor.setOnClickListener(this);
        surveyorCount = rootView.findViewById(R.id.txt_surveyor_count);
        btnSurveyorTake = rootView.findViewById(R.id.btn_surveyor_taken);
        btnSurveyorTake.setOnClickListener(this);
        surveyorStatus = rootView.findViewById(R.id.surveyor_status);
        surveyorDetail = rootView.findViewById(R.id.surveyor_detail);

        uberView = rootView.findViewById(R.id.uber_connect);
        btnUberEnroll = rootView.findViewById(R.id.btn_uber_enroll);
        uberEnroll = rootView.findViewById(R.id.uber_enroll);
        btnUberEnroll.setOnClickListener(this);

        trialView = rootView.findViewById(R.id.trial_program);
        trialEnroll = rootView.findViewById(R.id.trial_enroll);
        trialEnrolled = rootView.findViewById(R.id.trial_enrolled);
        btnEnrollTrial = rootView.findViewById(R.id.btn_trial_enroll);
        btnTrialOffer = rootView.findViewById(R.id.btn_offers);
        trialImage =  rootView.findViewById(R.id.img_trial);
        btnTrialOffer.setOnClickListener(this);
        btnEnrollTrial.setOnClickListener(this);
        trialCount = rootView.findViewById(R.id.txt_offer_count);

        // Like survey_layout, this row opens survey history and is ignored while survey data is
        // still loading.
        LinearLayout layoutSurveyHistory = (LinearLayout) rootView.findViewById(R.id.view_history_survey);
        layoutSurveyHistory.setOnClickListener(this);

        // One dialog per view, shown by enroll and takeSurvey and dismissed by hideIndicator from
        // their callbacks.
        progressIndicator = new ProgressIndicator(getActivity());

        // Listens for the outcomes of payment setup and of SurveyMonkey runs. Registering through
        // LocalBroadcastManager keeps these actions inside the app process.
        final IntentFilter intentFilter = new IntentFilter("enroll_payment_referral_success");
        intentFilter.addAction("enroll_payment_survey_success");
        intentFilter.addAction("survey_completed");
        intentFilter.addAction("survey_error");
        // onCreateView can run again for the same fragment instance when its view is recreated.
        // Any earlier receiver is dropped first so each broadcast is handled once.
        if (localBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(localBroadcastReceiver);
        }
        localBroadcastReceiver = new LocalBroadcastReceiver();
        LocalBroadcastManager.getInstance(activity).registerReceiver(localBroadcastReceiver, intentFilter);

        referralCode = SharedPrefHelper.getReferralCode(getActivity());
        // One-shot flag consumed by the next onResume, so a newly created view loads its data
        // there exactly once.
        SherpaApplication.isReload = true;

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Assigned in onCreateView like the other views. uberEnroll is the card highlightUberProgram
     * recolors, and trialCount shows the number of offers.
     */
    RelativeLayout uberEnroll;
    TextView trialCount;

    @Override
    public void onResume() {
        super.onResume();
        // A blocked survey launch is unblocked whenever the fragment returns to the foreground,
        // including on return from the SurveyMonkey activity.
        isStarting = false;
        if (SherpaApplication.isReload) {
            reloadData();
            SherpaApplication.isReload = false;
        }


    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending Rx requests and removes the receiver. Volley requests queued by
        // queryIncentiveState and enroll keep running, which is why their listeners check isAdded.
        subscriptions.unsubscribe();
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(localBroadcastReceiver);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. Payment-gated enroll buttons call enroll directly when
        // prefs.getPaymentConfig is true; otherwise they open PaymentConnectActivity, and a later
        // success broadcast triggers the same enroll. History views are ignored while their lists
        // are loading.
        switch (v.getId()) {
            case R.id.btn_offers:
                handleClickOffer();
                break;
            case R.id.txt_how_works:
            case R.id.txt_enrolled_how_works:
                navigateWebView(getString(R.string.referral_tos_link));
                break;
            case R.id.btn_referral_enroll:
                if (prefs.getPaymentConfig()) {
                    enroll(NOT_ENROLLED);
                } else {
                    navigateUpdatePayment(NOT_ENROLLED);
                }
                break;
            case R.id.btn_survey_enroll:
                if (prefs.getPaymentConfig()) {
                    enroll(DISABLE);
                } else {
                    navigateUpdatePayment(ENROLLED);
                }
                break;

            case R.id.btn_share_code:
                shareCode();
                break;
            case R.id.view_history:
                if (isRequesting) {
                    return;
                }
                navigateReferralHistory();
                break;
            case R.id.referred_layout:
                if (isRequesting) {
                    return;
                }
                navigateReferralHistory();
                break;
            case R.id.txt_terms:
                navigateWebView(getString(R.string.tos_url));
                break;
            case R.id.txt_privacy:
                navigateWebView(getString(R.string.privacy_policy_url));
                break;
            case R.id.view_history_survey:
                if (isSurveyRequesting) {
                    return;
                }
                navigateSurveyHistory();
                break;
            case R.id.survey_layout:
                if (isSurveyRequesting) {
                    return;
                }
                navigateSurveyHistory();
                break;
            // Launches only an active survey that is neither flagged completed nor carries a
            // completion time. Tapping an expired or upcoming survey does nothing.
            case R.id.btn_survey_desc:
                if (surveyPanelSelected != null
                        && !surveyPanelSelected.isCompleted()
                        && TextUtils.isEmpty(surveyPanelSelected.getSurveyCompleteTime())) {
                    if (surveyPanelSelected.isActive()) {
                        takeSurvey(surveyPanelSelected.getHash(), surveyPanelSelected.getSurveyId());
                    }
                }
                break;
            // Checks completion only. isTakeSurveyor marks this as a surveyor launch, so
            // completeSurvey extends membership afterwards.
            case R.id.btn_surveyor_taken:
                if (surveyorSelected != null
                        && !surveyorSelected.isCompleted()
                        && TextUtils.isEmpty(surveyorSelected.getSurveyCompleteTime())) {
                    isTakeSurveyor = true;
                    takeSurvey(surveyorSelected.getHash(), surveyorSelected.getSurveyId());
                }
                break;
            case R.id.btn_surveyor_enroll:
                enroll(ENROLLED);
                break;
            // Opens the connection screen only while not yet signed in; once signed in,
            // showUberConnect hides the section anyway.
            case R.id.btn_uber_enroll:
                checkUberConnected();
                break;
            case R.id.btn_trial_enroll:
                navigateTrialEnroll();
                break;
        }
    }

    //Reload all needed data, from the server or from the cache
    private void reloadData() {
        Log.d("Earn detail", "onResume needHighLight " + MainActivity.earnHighLight);
        if (SherpaApplication.isHighlight) {
            SherpaApplication.isRefreshEarn = true;
            SherpaApplication.isHighlight = false;
        }
        if (SherpaApplication.isRefreshEarn) {
            Log.d("Earn detail", "onResume 1");
            queryIncentiveState();
            SherpaApplication.isRefreshEarn = false;
        } else {
            Log.d("Earn detail", "onResume 2");
            referralProgram = EarnHelper.loadReferralProgram(prefs.getUserId());
            if(referralProgram != null) {
                handleShowProgramSection(referralProgram, false);
                if (referralProgram.getReferral() == ENROLLED) {
                    listReferrals = EarnHelper.loadReferralHistory();
                    if (listReferrals != null && listReferrals.size() > 0) {
                        updateReferralEnrolled(listReferrals);
                    } else {
                        updateReferralEnrolled(new ArrayList<Referral>());
                    }
                } else if (referralProgram.getReferral() == NOT_ENROLLED) {
                    referralCache = EarnHelper.buildReferralCache(prefs.getUserId(), referralProgram.getReferral(), 0, 0);
                    referralCache.setShowHighLight(false);
                    EarnHelper.saveReferralCache(referralCache);
                }
                if (referralProgram.getSurveyPanel() == ENROLLED) {
                    listSurveys = EarnHelper.loadSurvey();
                    if (listSurveys != null && listSurveys.size() > 0) {
                        updateSurveyPanelEnrolled(listSurveys);
                    } else {
                        updateSurveyPanelEnrolled(new ArrayList<SurveyPanel>());
                    }
                } else if (referralProgram.getSurveyPanel() == NOT_ENROLLED) {
                    surveyPanelCache = EarnHelper.buildSurveyPanelCache(prefs.getUserId(), referralProgram.getReferral(), 0, 0, 0, "");
                    surveyPanelCache.setShowHighLight(false);
                    EarnHelper.saveSurveyCache(surveyPanelCache);
                }
                if (referralProgram.getSurveyor() == ENROLLED) {
                    listSurveyors = EarnHelper.loadSurveyor();
                    if (listSurveyors != null && listSurveyors.size() > 0) {
                        updateSurveyorEnrolled(listSurveyors);
                    } else {
                        updateSurveyorEnrolled(new ArrayList<Surveyor>());
                    }
                } else if (referralProgram.getSurveyor() == NOT_ENROLLED) {
                    surveyorCache = EarnHelper.buildSurveyorCache(prefs.getUserId(), referralProgram.getReferral(), 0, 0, "");
                    surveyorCache.setShowHighLight(false);
                    EarnHelper.saveSurveyorCache(surveyorCache);
                }
                if (referralProgram.getAds() == ENROLLED) {
                    adsList = EarnHelper.loadAds();
                    if (adsList != null && adsList.size() > 0) {
                        updateTrialInfo(adsList);
                        // The first cached preview becomes the one the offers button opens.
                        addPreview = adsList.get(0);
                    } else {
                        updateTrialInfo(new ArrayList<AddPreview>());
                    }
                } else if (referralProgram.getAds() == NOT_ENROLLED) {
                    trialCache = EarnHelper.buildTrialCache(prefs.getUserId(), referralProgram.getReferral(), 0);
                    trialCache.setShowHighLight(false);
                    EarnHelper.saveTrialCache(trialCache);
                }
            }
        }
    }

    /**
     * Shows the cached program at once, then posts the user id and API key to the incentive matrix
     * endpoint. A reply goes through parseIncentiveState, which redraws from fresh data, starts
     * the per-section detail queries and saves the program. The connection status is requested at
     * the end, whatever the network state or the Volley outcome.
     */
    private void queryIncentiveState() {
        if (activity == null) {
            return;
        }
        Log.d(TAG, "queryIncentiveState");
        referralProgram = EarnHelper.loadReferralProgram(prefs.getUserId());
        if(referralProgram != null) {
            handleShowProgramSection(referralProgram, false);
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", SharedPrefHelper.getUserId(activity));
            jsonObject.put("apiKey", SharedPrefHelper.getApiKey(activity));
        } catch (Exception e) {
            e.printStackTrace();
            // Returning here skips the request, the connection query and the spinner reset.
            return;
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                SherpaNetworkManager.getInstance(activity.getApplicationContext()).getRequestUrl("/m/incentive/matrix/"), jsonObject,
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("TAG", "response = " + response);
                // The reply can arrive after the fragment is detached; the isAdded guard protects
                // every view access that follows.
                if (!isAdded()) {
                    return;
                }
                if (swipeLayout != null) {
                    swipeLayout.setRefreshing(false);
                }
                if (response != null) {
                    parseIncentiveState(response);
                }
                hideIndicator();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error, the cached state drawn at the start stays on screen and only the
                // progress dialog is dismissed.
                Log.d("TAG", "response = " + error);
                if (!isAdded()) {
                    return;
                }
                hideIndicator();
            }
        });

        // Offline, the request is not queued: the refresh spinner stops and a toast explains why.
        if (SherpaNetworkManager.getInstance(activity).isOnline()) {
            SherpaNetworkManager.getInstance(activity).addToRequestQueue(request);
        } else {
            if (swipeLayout != null) {
                swipeLayout.setRefreshing(false);
            }
            Toast.makeText(activity, getString(R.string.error_no_network_connection), Toast.LENGTH_LONG).show();
        }
        getUberConnect();
    }

    /**
     * Applies one ReferralProgram to all five sections in fixed order. isFromApi true makes each
     * enrolled section start its own detail request; false draws only what is cached. The
     * connection section takes no isFromApi, because its visibility also depends on the signed-in
     * flag in prefs.
     */
    private void handleShowProgramSection(ReferralProgram referralProgram, boolean isFromApi) {
        if(referralProgram != null){
            showReferralProgram(referralProgram.getReferral(), isFromApi);
            showSurveyPanel(referralProgram.getSurveyPanel(), isFromApi);
            showSurveyorProgram(referralProgram.getSurveyor(), isFromApi);
            showUberConnect(referralProgram.getUberConnection());
            showTrialProgram(referralProgram.getAds(), isFromApi);
        }
    }

    /**
     * 2 hides the whole section, 1 shows the enrolled card and image, and 0 shows the enroll card;
     * for example, 0 gives section visible, enroll visible, enrolled and image gone. The cache
     * rebuild reads the referralProgram field rather than the argument, so that field must be set
     * before the call, as every caller does.
     */
    private void showReferralProgram(int isEnrolled, boolean isFromApi) {
        referralView.setVisibility(DISABLE == isEnrolled ? View.GONE: View.VISIBLE);
        referralEnrolledView.setVisibility(ENROLLED == isEnrolled ? View.VISIBLE : View.GONE);
        referralEnrollView.setVisibility(isEnrolled == NOT_ENROLLED ? View.VISIBLE : View.GONE);
        referralImage.setVisibility(ENROLLED == isEnrolled ? View.VISIBLE : View.GONE);
        if (isEnrolled == NOT_ENROLLED) {
            //update cache
            referralCache = EarnHelper.buildReferralCache(prefs.getUserId(), referralProgram.getReferral(), 0, 0);
            EarnHelper.saveReferralCache(referralCache);
        }
        if (ENROLLED == isEnrolled && isFromApi) {
            // Only a network-driven redraw fetches details, so cached redraws never start
            // requests.
            queryReferralInfo();
        }
    }

    /**
     * Loads the referral list on the io scheduler and delivers it on the main thread. On success
     * the list is kept in listReferrals and EarnHelper, then counts and highlight state are
     * redrawn. isRequesting is reset before the isAdded check, so history navigation is not left
     * locked.
     */
    private void queryReferralInfo() {
        if (activity == null) {
            return;
        }
        isRequesting = true;
        int userId = prefs.getUserId();
        String apiKey = prefs.getApiKey();
        subscriptions.add(endpoints.queryReferralInfo(userId, apiKey).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Referral>>() {
                    @Override
                    public void call(final List<Referral> referrals) {
                        isRequesting = false;
                        if (!isAdded()) {
                            return;
                        }
                        listReferrals = referrals;
                        EarnHelper.saveReferralHistory(referrals);
                        updateReferralEnrolled(referrals);
                        hideIndicator();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.d("TAG", "error ==" + throwable.getMessage());
                        if (!isAdded()) {
                            return;
                        }
                        isRequesting = false;
                        // The JSON parser's message for an object where an array was expected is
                        // taken to mean no referrals, so an empty history is shown and saved.
                        // Other errors leave the previous list in place.
                        if (throwable.getMessage() != null && throwable.getMessage().contains("Expected BEGIN_ARRAY but was BEGIN_OBJECT")) {
                            listReferrals = new ArrayList<>();
                            updateReferralEnrolled(listReferrals);
                            EarnHelper.saveReferralHistory(listReferrals);
                        }
                        hideIndicator();
                    }
                }));
    }

    /**
     * Shows the referred count and balance, e.g. 3 referrals and balance 15 as "3" and "$15", plus
     * the share code. It then rebuilds referralCache from these numbers and passes it to
     * EarnHelper.isReferralChanged. With a change while MainActivity.earnHighLight is set, the
     * card is highlighted, MainActivity shows its dot, and the cache stays unsaved until the
     * scroll listener clears it. Otherwise the cache is saved with the highlight off.
     */
    private void updateReferralEnrolled(List<Referral> referrals) {
        int count = EarnHelper.referredCount(referrals);
        int balance = EarnHelper.balanceCount(referrals);
        referredCount.setText(String.format("%d", count));
        balanceCount.setText(String.format("$%d", balance));
        codeShare.setText(!TextUtils.isEmpty(referralCode) ? referralCode : EarnHelper.generateCode(prefs.getUserId()));

        //update cache
        referralCache = EarnHelper.buildReferralCache(prefs.getUserId(), referralProgram.getReferral(), count, balance);
        isReferralStatus = EarnHelper.isReferralChanged(referralCache, prefs.getUserId());
        Log.d(TAG, "isReferralStatus " + isReferralStatus);
        if (isReferralStatus && MainActivity.earnHighLight) {
            referralCache.setShowHighLight(true);
            highlightReferralProgram(true, referralCache);
            updateDotSymbol(true);
        } else {
            Log.d("123", "1234567");
            referralCache.setShowHighLight(false);
            EarnHelper.saveReferralCache(referralCache);
        }
    }

    //Navigate to web view
    private void navigateWebView(String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri webpage = Uri.parse(url.trim());
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                webpage = Uri.parse("http://" + url);
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                getActivity().startActivity(intent);
            }
        }
    }

    /**
     * Opens payment setup with the given code as "index_enrolling". Ignored while referral history
     * is loading.
     */
    private void navigateUpdatePayment(int position) {
        if (isRequesting) {
            return;
        }
        Intent intent = new Intent(activity, PaymentConnectActivity.class);
        intent.putExtra("enrolling", true);
        intent.putExtra("index_enrolling", position);
        startActivity(intent);
    }

    /**
     * Logs the enrollment to Amplitude and Flurry, then posts status 1 to the update endpoint
     * whose path carries the given code; 1, for example, gives "/m/incentive/matrix/1/update/".
     * The reply is the full incentive state and is parsed like a query result.
     * MainActivity.earnHighLight is cleared after parsing, so the detail queries the parse starts
     * redraw without highlights when they finish.
     */
    private void enroll(final int position) {
        if (activity == null) {
            return;
        }
        showIndicator();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", userId);
            jsonObject.put("type", position);
            Amplitude.getInstance().logEvent("E_ENROLL_PROGRAM", jsonObject);
            FlurryAgent.logEvent("E_ENROLL_PROGRAM");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A failure building the analytics object above is only printed, but a failure here
        // returns before any request is sent.
        JSONObject jsonObject1 = new JSONObject();
        try {
            jsonObject1.put("userId", SharedPrefHelper.getUserId(activity));
            jsonObject1.put("apiKey", SharedPrefHelper.getApiKey(activity));
            jsonObject1.put("status", 1);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                SherpaNetworkManager.getInstance(activity.getApplicationContext()).getRequestUrl("/m/incentive/matrix/"+ position +"/update/"), jsonObject1,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("TAG", "response = " + response);
                        if (!isAdded()) {
                            return;
                        }
                        parseIncentiveState(response);
                        MainActivity.earnHighLight = false;
                        hideIndicator();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("TAG", "response = " + error);
                if (!isAdded()) {
                    return;
                }
                hideIndicator();
            }
        });

        // Offline, the dialog is dismissed and a toast is shown instead of queueing the request.
        if (SherpaNetworkManager.getInstance(activity).isOnline()) {
            SherpaNetworkManager.getInstance(activity).addToRequestQueue(request);
        } else {
            hideIndicator();
            Toast.makeText(activity, getString(R.string.error_no_network_connection), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Does nothing once the fragment is detached, and dismisses only a dialog that is showing, so
     * late callbacks can call it repeatedly.
     */
    private void hideIndicator() {
        if (!isAdded()) {
            return;
        }
        if (progressIndicator != null && progressIndicator.isShowing()) {
            progressIndicator.dismiss();
        }
    }

    private void showIndicator() {
        if (!isAdded()) {
            return;
        }
        if (this.progressIndicator != null) {
            this.progressIndicator.show();
        }
    }

    /**
     * Uses the stored referral code or, if that is empty, the one EarnHelper.generateCode derives
     * from the user id. This is the same rule updateReferralEnrolled uses for display, so the
     * shared and shown codes match. The code is formatted into referral_link, that link into the
     * share text, and an ACTION_SEND chooser lets the user pick the target app.
     */
    private void shareCode() {
        if (activity == null) {
            return;
        }
        String code;
        if (!TextUtils.isEmpty(referralCode)) {
            code = referralCode;
        } else {
            code = EarnHelper.generateCode(prefs.getUserId());
        }
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", userId);
            object.put("referral_code", code);
            Amplitude.getInstance().logEvent("E_SHARE_REFERRAL_CODE", object);
            FlurryAgent.logEvent("E_SHARE_REFERRAL_CODE");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String link = getString(R.string.referral_link, code);
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.referral_text_content, link));
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "Share to"));
    }

    /**
     * Passes the current referral list as a Serializable extra. The cast needs the runtime list to
     * be Serializable, and a list never loaded is sent as null.
     */
    private void navigateReferralHistory() {
        if (activity != null) {
            JSONObject object = new JSONObject();
            try {
                object.put("user_id", userId);
                Amplitude.getInstance().logEvent("E_DISPLAY_REFERRAL_HISTORY", object);
                FlurryAgent.logEvent("E_DISPLAY_REFERRAL_HISTORY");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Intent i = new Intent(activity, ReferralHistoryActivity.class);
            i.putExtra("referrals_list", (Serializable) listReferrals);
            startActivity(i);
        }
    }

    /**
     * Same 0/1/2 visibility scheme as the referral section. The terms and privacy labels are
     * restyled on every call. A not-enrolled panel saves a zero cache built from
     * referralProgram.getSurveyPanel.
     */
    private void showSurveyPanel(int isEnrolled, boolean isFromApi) {
        surveyView.setVisibility(isEnrolled == DISABLE ? View.GONE : View.VISIBLE);
        surveyEnrolled.setVisibility(isEnrolled == ENROLLED ? View.VISIBLE : View.GONE);
        surveyEnroll.setVisibility(isEnrolled == NOT_ENROLLED ? View.VISIBLE : View.GONE);
        surveyImage.setVisibility(isEnrolled == ENROLLED ? View.VISIBLE : View.GONE);
        handleTermsPrivacy();
        if (isEnrolled == NOT_ENROLLED) {
            //Update cache
            surveyPanelCache = EarnHelper.buildSurveyPanelCache(prefs.getUserId(),
                    referralProgram.getSurveyPanel(), 0, 0, 0, "");
            EarnHelper.saveSurveyCache(surveyPanelCache);
        }
        if (ENROLLED == isEnrolled && isFromApi) {
            querySurveyInfo();
        }
    }

    /**
     * Underlines and colors the first occurrence of matchText; "See Terms" with "Terms", for
     * example, spans indexes 4 to 9. matchText must occur in textContent, otherwise indexOf gives
     * -1 and setSpan throws IndexOutOfBoundsException.
     */
    private void customText(TextView textView, String textContent, String matchText) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(textContent);
        int start = textContent.indexOf(matchText);
        int end = start + matchText.length();
        spannableStringBuilder.setSpan(new UnderlineSpan(), start, end, 0);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.BLUE),
                start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.create_feed_compose)),
                start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableStringBuilder);
    }

    /**
     * These literals must appear verbatim in the survey_term and survey_privacy strings for
     * customText to work. The tap targets are the whole TextViews, wired in onCreateView.
     */
    private void handleTermsPrivacy() {
        String textTerms = getString(R.string.survey_term);
        String textPrivacy = getString(R.string.survey_privacy);
        String matchTerm = "Terms";
        String matchPrivacy = "Privacy Policy";

        customText(txtTerm, textTerms, matchTerm);
        customText(txtPrivacy, textPrivacy, matchPrivacy);
    }

    /**
     * Loads survey panel entries, redraws the panel and stores them. It also runs after a
     * completion is reported, so the panel shows the survey as taken. isSurveyRequesting guards
     * history navigation meanwhile.
     */
    private void querySurveyInfo() {
        if (activity == null) {
            return;
        }
        isSurveyRequesting = true;
        subscriptions.add(endpoints.querySurveyPanelInfo(prefs.getUserId(),
                prefs.getApiKey()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<SurveyPanel>>() {
                    @Override
                    public void call(final List<SurveyPanel> surveys) {
                        Log.d("TAG", "querySurveyInfo response = " + surveys);
                        isSurveyRequesting = false;
                        if (!isAdded()) {
                            return;
                        }
                        listSurveys = surveys;
                        updateSurveyPanelEnrolled(listSurveys);
                        EarnHelper.saveSurvey(listSurveys);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.d("TAG", "error querySurveyInfo = " + throwable.getMessage());
                        isSurveyRequesting = false;
                        if (!isAdded()) {
                            return;
                        }
                        // As with referrals, the parser's array-expected message is read as an
                        // empty survey list; other errors keep the old list.
                        if (throwable.getMessage() != null && throwable.getMessage().contains("Expected BEGIN_ARRAY but was BEGIN_OBJECT")) {
                            listSurveys = new ArrayList<>();
                            updateSurveyPanelEnrolled(listSurveys);
                            EarnHelper.saveSurvey(listSurveys);
                        }

                    }
                }));
    }

    /**
     * Skips while a launch is pending and needs a non-empty hash. It logs the attempt and calls
     * the SDK's onStart, then tells the server the survey starts. Only after the server accepts
     * does it record startSurveyId, set isStarting and launch the SDK feedback activity with
     * SM_REQUEST_CODE. A server error just dismisses the dialog.
     */
    private void takeSurvey(String hashId, final int surveyId) {
        if (isStarting) {
            return;
        }
        if (sdkInstance != null && activity != null && !TextUtils.isEmpty(hashId)) {
            Log.d("====", "hash = " + hashId);
            JSONObject object = new JSONObject();
            try {
                object.put("user_id", userId);
                object.put("survey_id", surveyId);
                object.put("survey_hash", hashId);
                Amplitude.getInstance().logEvent("E_TAKE_SURVEY", object);
                FlurryAgent.logEvent("E_TAKE_SURVEY");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            showIndicator();
            sdkInstance.onStart(activity, activity.getString(R.string.app_name), SM_REQUEST_CODE, hashId);
            subscriptions.add(endpoints.startSurvey(prefs.getUserId(), prefs.getApiKey(),
                    surveyId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<ResponseBody>() {
                        @Override
                        public void call(ResponseBody responseBody) {
                            if (!isAdded()) {
                                return;
                            }
                            hideIndicator();
                            // Recorded only after the server accepted the start, so the completion
                            // broadcast only reports a survey the server knows was started.
                            startSurveyId = surveyId;
                            isStarting = true;
                            sdkInstance.startSMFeedbackActivityForResult(activity, SM_REQUEST_CODE, hashId);

                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            if (!isAdded()) {
                                return;
                            }
                            hideIndicator();
                        }
                    }));
        }
    }

    /**
     * Reports the survey in startSurveyId as completed. On success, a surveyor launch flagged by
     * isTakeSurveyor calls extendMembership for the selected surveyor's campaign; the id is then
     * reset to 0 and the survey panel reloaded. On error, both the id and the flag are reset so a
     * later broadcast does not report it again.
     */
    private void completeSurvey() {
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", userId);
            object.put("survey_id", startSurveyId);
            Amplitude.getInstance().logEvent("E_COMPLETE_SURVEY", object);
            FlurryAgent.logEvent("E_COMPLETE_SURVEY");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        subscriptions.add(endpoints.completeSurvey(prefs.getUserId(), prefs.getApiKey(),
                startSurveyId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseBody>() {
                    @Override
                    public void call(ResponseBody responseBody) {
                        if (!isAdded()) {
                            return;
                        }
                        if (surveyorSelected != null && isTakeSurveyor) {
                            isTakeSurveyor = false;
                            extendMembership(surveyorSelected.getCampaignId());
                        }
                        startSurveyId = 0;
                        querySurveyInfo();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (!isAdded()) {
                            return;
                        }
                        startSurveyId = 0;
                        isTakeSurveyor = false;

                    }
                }));
    }

    /**
     * Parses the reply into a ReferralProgram for this user and redraws with isFromApi true so
     * enrolled sections fetch details. The program is then saved for the next cached reload.
     */
    private void parseIncentiveState(JSONObject response) {
        referralProgram = EarnHelper.parseState(response, prefs.getUserId());
        handleShowProgramSection(referralProgram, true);
        EarnHelper.saveReferralProgram(referralProgram);
    }

    /**
     * Count and balance are shown first, even for an empty list. With entries,
     * EarnHelper.filterActiveSurvey picks the survey to feature; its title labels the button, and
     * updateSurveyStatus sets colors and the timer. The cache is built from the featured survey
     * id, count, balance and EarnHelper.getSurveyPanelStatus, then given to isSurveyPanelChanged
     * with the same highlight-or-save rule as referrals.
     */
    private void updateSurveyPanelEnrolled(List<SurveyPanel> surveys) {
        int count = EarnHelper.surveyCount(surveys);
        int balance = EarnHelper.balanceSurveyCount(surveys);
        surveyCount.setText(String.format("%d", count));
        surveyBalance.setText(String.format("$%d", balance));
        if (surveys != null && surveys.size() > 0) {
            surveyPanelSelected = EarnHelper.filterActiveSurvey(surveys);
            if (surveyPanelSelected != null && surveyPanelSelected.getSurvey() != null) {
                btnSurvey.setText(surveyPanelSelected.getSurvey().getSurveyTitle());
                updateSurveyStatus(surveyPanelSelected);

                //update cache
                String surveyPanelStatus = EarnHelper.getSurveyPanelStatus(surveyPanelSelected);
                surveyPanelCache = EarnHelper.buildSurveyPanelCache(prefs.getUserId(),
                        referralProgram.getSurveyPanel(), surveyPanelSelected.getSurveyId(), count, balance,
                        surveyPanelStatus);
                isSurveyPanelStatus = EarnHelper.isSurveyPanelChanged(surveyPanelCache, prefs.getUserId());
                Log.d(TAG, "isSurveyPanelStatus " + isSurveyPanelStatus);
                if (isSurveyPanelStatus && MainActivity.earnHighLight) {
                    surveyPanelCache.setShowHighLight(true);
                    highlightSurveyProgram(isSurveyPanelStatus, surveyPanelCache);
                    updateDotSymbol(true);
                } else {
                    surveyPanelCache.setShowHighLight(false);
                    EarnHelper.saveSurveyCache(surveyPanelCache);
                }
            }
        }
    }


    /**
     * Tested in the order expired, upcoming, active, so a survey that is expired wins over the
     * other flags. A survey matching none of them keeps its current look.
     */
    private void updateSurveyStatus(SurveyPanel surveyPanelSelected) {
        if(surveyPanelSelected != null){
            if(surveyPanelSelected.isExpired()){
                updateSurveyExpired(surveyPanelSelected);
            }else if(surveyPanelSelected.isUpComing()){
                updateSurveyUpcoming(surveyPanelSelected);
            }else if(surveyPanelSelected.isActive()){
                updateSurveyActive(surveyPanelSelected);
            }
        }
    }
    /**
     * Stops any running countdown, writes the zero string into all four fields and greys the
     * panel. A completed survey's button shows its completion date through taken_on.
     */
    private void updateSurveyExpired(SurveyPanel panelSelected) {
        if(countDownTimer != null){
            countDownTimer.cancel();
        }
        expireType.setText(getString(R.string.survey_expired));
        updateTime(getString(R.string.zero));
        updateSurveyStatus(R.drawable.earn_enroll_bg, R.color.dark_grey);
        btnSurvey.setBackgroundResource(R.drawable.btn_light_blue);
        btnSurvey.setSelected(false);
        if (panelSelected.isCompleted() && !TextUtils.isEmpty(panelSelected.getSurveyCompleteTime())) {
            btnSurvey.setText(activity.getString(R.string.taken_on, DateTimeUtils.surveyComplete(panelSelected.getSurveyCompleteTime())));
        }
    }

    /**
     * Counts down to the open date: with setTime false the bare date parses as its midnight in the
     * device time zone. When the survey is already completed, the timer just started is cancelled
     * and the button shows the completion date.
     */
    private void updateSurveyUpcoming(SurveyPanel panelSelected) {
        Log.d("TAG", "updateSurveyUpcoming");
        expireType.setText(getString(R.string.survey_next));
        btnSurvey.setBackgroundResource(R.drawable.btn_light_blue);
        btnSurvey.setSelected(false);
        updateSurveyStatus(R.drawable.earn_enroll_bg, R.color.dark_grey);
        if (panelSelected != null && panelSelected.getSurvey() != null) {
            timeCountDown(txtDay, txtHour, txtMins, txtSec, panelSelected.getSurvey().getSurveyOpen(), false);
        }

        if (panelSelected != null &&
                panelSelected.isCompleted() && !TextUtils.isEmpty(panelSelected.getSurveyCompleteTime())) {
            btnSurvey.setText(activity.getString(R.string.taken_on, DateTimeUtils.surveyComplete(panelSelected.getSurveyCompleteTime())));

            if(countDownTimer != null){
                countDownTimer.cancel();
            }
        }
    }

    private void updateTime(String time) {
        txtDay.setText(time);
        txtHour.setText(time);
        txtMins.setText(time);
        txtSec.setText(time);
    }

    /**
     * Sets the panel background and gives all four countdown digits the same color, resolving the
     * color resource against the activity.
     */
    private void updateSurveyStatus(int resource, int color) {
        surveyDetail.setBackgroundResource(resource);
        txtDay.setTextColor(ContextCompat.getColor(activity, color));
        txtHour.setTextColor(ContextCompat.getColor(activity, color));
        txtMins.setTextColor(ContextCompat.getColor(activity, color));
        txtSec.setTextColor(ContextCompat.getColor(activity, color));
    }

    /**
     * Colors by the days left from DateTimeUtils.daysCloseRemaining: 1 or fewer is red, 2 to 3
     * orange, more green; 2 days, for example, gives orange. An incomplete survey gets a live
     * countdown to the end of its close day. A completed one is greyed, shows its completion date,
     * and gets a single static reading from setTimeRemaining instead of a timer.
     */
    private void updateSurveyActive(SurveyPanel surveyPanelSelected) {
        Log.d("TAG", "updateSurveyActive");
        if (surveyPanelSelected != null && surveyPanelSelected.getSurvey() != null) {
            int daysRemaining = DateTimeUtils.daysCloseRemaining(surveyPanelSelected.getSurvey().getSurveyClose());
            if (daysRemaining <= 1) {
                updateSurveyStatus(R.drawable.survey_red_bg, R.color.red);
            } else if (daysRemaining > 1 && daysRemaining <= 3) {
                updateSurveyStatus(R.drawable.survey_orange_bg, R.color.sidecar_orange);
            } else {
                updateSurveyStatus(R.drawable.survey_green_bg, R.color.green);
            }

            expireType.setText(getString(R.string.survey_expires_within));
            btnSurvey.setBackgroundResource(R.drawable.btn_blue_bg);
            btnSurvey.setSelected(true);

            if (surveyPanelSelected.isCompleted() && !TextUtils.isEmpty(surveyPanelSelected.getSurveyCompleteTime())) {
                updateSurveyStatus(R.drawable.earn_enroll_bg, R.color.dark_grey);
                btnSurvey.setBackgroundResource(R.drawable.btn_light_blue);
                btnSurvey.setText(activity.getString(R.string.taken_on, DateTimeUtils.surveyComplete(surveyPanelSelected.getSurveyCompleteTime())));
                btnSurvey.setSelected(false);

                if(countDownTimer != null){
                    countDownTimer.cancel();
                }
                setTimeRemaining(surveyPanelSelected.getSurvey().getSurveyClose());
            } else {
                timeCountDown(txtDay, txtHour, txtMins, txtSec, surveyPanelSelected.getSurvey().getSurveyClose(), true);
            }
        }

    }

    /**
     * Parses the target and counts down once a second. With setTime, the date is extended to
     * 23:59:59 so the count runs to the last second of that day. The trailing ".00" is ignored
     * because DateFormat.parse(String) stops after the pattern. Without setTime, the plain date
     * means its midnight. Parsing uses the device time zone, and if it fails ms stays 0, making
     * the interval negative. Any earlier timer is cancelled first, so only one updates the digits.
     */
    private void timeCountDown(TextView txtDay, TextView txtHour, TextView txtMins,
                               TextView txtSec, String dateClose, boolean setTime){
        String timeString = setTime ? dateClose  + "T23:59:59" + ".00" : dateClose;
        SimpleDateFormat sdf;
        if(setTime){
            sdf = new SimpleDateFormat("yyyy-MM-dd"+"'T'"+"HH:mm:ss", Locale.US);
        } else {
            sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        }

        long ms = 0;
        try {
            ms = sdf.parse(timeString).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        long millisInFuture = ms - System.currentTimeMillis();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(millisInFuture, 1000) {
            @Override
            public void onTick(long millis) {
                txtDay.setText(String.format("%d",
                        TimeUnit.HOURS.toDays(TimeUnit.MILLISECONDS.toHours(millis))));
                txtHour.setText(String.format("%d",
                        TimeUnit.MILLISECONDS.toHours(millis) - TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(millis))));
                txtMins.setText(String.format("%d",
                        TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis))));
                txtSec.setText(String.format("%d",
                        TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))));
            }

            // Nothing happens at zero; the digits keep whatever the last tick wrote.
            @Override
            public void onFinish() {
            }
        }.start();
    }

    /**
     * As with referral history, the cast needs a Serializable list, and null is passed if surveys
     * were never loaded.
     */
    private void navigateSurveyHistory() {
        if (activity != null) {
            JSONObject object = new JSONObject();
            try {
                object.put("user_id", userId);
                Amplitude.getInstance().logEvent("E_DISPLAY_SURVEY_HISTORY", object);
                FlurryAgent.logEvent("E_DISPLAY_SURVEY_HISTORY");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Intent i = new Intent(activity, SurveyHistoryActivity.class);
            i.putExtra("surveys_list", (Serializable) listSurveys);
            startActivity(i);
        }
    }

    /**
     * One-shot form of the countdown arithmetic, used for a completed active survey: the time left
     * until 23:59:59 of the close date, computed when drawn and not updated.
     */
    private void setTimeRemaining(String dateClose) {
        String timeString = dateClose + "T23:59:59" + ".00";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"+"'T'"+"HH:mm:ss", Locale.US);
        long ms = 0;
        try {
            ms = sdf.parse(timeString).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long milliSec = ms - System.currentTimeMillis();
        txtDay.setText(String.format("%d",
                TimeUnit.HOURS.toDays(TimeUnit.MILLISECONDS.toHours(milliSec))));
        txtHour.setText(String.format("%d",
                TimeUnit.MILLISECONDS.toHours(milliSec) - TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(milliSec))));
        txtMins.setText(String.format("%d",
                TimeUnit.MILLISECONDS.toMinutes(milliSec) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(milliSec))));
        txtSec.setText(String.format("%d",
                TimeUnit.MILLISECONDS.toSeconds(milliSec) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliSec))));
    }

    /**
     * Same 0/1/2 visibility scheme. A not-enrolled section saves a zero cache from
     * referralProgram.getSurveyor, and an API-driven enrolled one loads surveyor details.
     */
    private void showSurveyorProgram(int isEnrolled, boolean isFromApi) {
        surveyorView.setVisibility(isEnrolled == DISABLE ? View.GONE : View.VISIBLE);
        surveyorEnrolled.setVisibility(isEnrolled == ENROLLED ? View.VISIBLE : View.GONE);
        surveyorEnroll.setVisibility(isEnrolled == NOT_ENROLLED ? View.VISIBLE : View.GONE);
        surveyorImage.setVisibility(isEnrolled == ENROLLED ? View.VISIBLE : View.GONE);
        if (isEnrolled == NOT_ENROLLED) {
            //Update cache
            surveyorCache = EarnHelper.buildSurveyorCache(prefs.getUserId(), referralProgram.getSurveyor(),
                    0, 0, "");
            EarnHelper.saveSurveyorCache(surveyorCache);
        }
        if (ENROLLED == isEnrolled && isFromApi) {
            querySurveyorDetail();
        }
    }

    /**
     * Loads surveyor entries, redraws the section and stores them. The parser's array-expected
     * message is read as no entries.
     */
    private void querySurveyorDetail() {
        if (activity == null) {
            return;
        }
        subscriptions.add(endpoints.querySurveyorInfo(prefs.getUserId(), prefs.getApiKey(), 0)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Surveyor>>() {
                    @Override
                    public void call(final List<Surveyor> surveys) {
                        Log.d("TAG", "querySurveyor response = " + surveys);
                        if (!isAdded()) {
                            return;
                        }
                        listSurveyors = surveys;
                        updateSurveyorEnrolled(listSurveyors);
                        EarnHelper.saveSurveyor(listSurveyors);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.d("TAG", "error querySurveyor = " + throwable.getMessage());
                        if (!isAdded()) {
                            return;
                        }
                        if (throwable.getMessage().contains("Expected BEGIN_ARRAY but was BEGIN_OBJECT")) {
                            listSurveyors = new ArrayList<>();
                            updateSurveyorEnrolled(listSurveyors);
                            EarnHelper.saveSurveyor(listSurveyors);
                        }
                    }
                }));
    }

    /**
     * Shows the entry count. With entries, EarnHelper.filterSurveyorActive picks the featured one;
     * its title labels the button before updateSurveyorStatus replaces that text. The cache is
     * rebuilt from its survey id, the count and EarnHelper.getSurveyorStatus, then passed to
     * isSurveyorChanged with the same highlight-or-save rule as the other sections.
     */
    private void updateSurveyorEnrolled(List<Surveyor> surveyors) {
        int count = EarnHelper.surveyorCount(surveyors);
        surveyorCount.setText(String.format("%d", count));
        if (surveyors != null && surveyors.size() > 0) {
            surveyorSelected = EarnHelper.filterSurveyorActive(surveyors);
            if (surveyorSelected != null && surveyorSelected.getSurvey() != null) {
                btnSurveyorTake.setText(surveyorSelected.getSurvey().getSurveyTitle());
                updateSurveyorStatus(surveyorSelected);

                //Update cache
                String surveyorStatus = EarnHelper.getSurveyorStatus(surveyorSelected);
                surveyorCache = EarnHelper.buildSurveyorCache(prefs.getUserId(),
                        referralProgram.getSurveyor(), surveyorSelected.getSurveyId(), count, surveyorStatus);
                isSurveyorStatus = EarnHelper.isSurveyorChanged(surveyorCache, prefs.getUserId());
                Log.d(TAG, "isSurveyorStatus " + isSurveyorStatus);
                if (isSurveyorStatus && MainActivity.earnHighLight) {
                    surveyorCache.setShowHighLight(true);
                    highlightSurveyorProgram(isSurveyorStatus, surveyorCache);
                    updateDotSymbol(true);
                } else {
                    surveyorCache.setShowHighLight(false);
                    EarnHelper.saveSurveyorCache(surveyorCache);
                }
            }
        }
    }

    /**
     * A surveyor survey counts as current only if DateTimeUtils.isSameMonth holds for its open
     * date; otherwise it is drawn as expired.
     */
    private void updateSurveyorStatus(Surveyor surveyorSelected) {
        if (surveyorSelected != null && surveyorSelected.getSurvey() != null) {
            boolean isSurveyActive = DateTimeUtils.isSameMonth(surveyorSelected.getSurvey().getSurveyOpen());
            if (isSurveyActive) {
                updateSurveyorActive(surveyorSelected);
            } else {
                updateSurveyorExpired(surveyorSelected);
            }
        }
    }

    /**
     * Expired keeps the blue button background, but unselected, with the grey panel and the
     * expired texts.
     */
    private void updateSurveyorExpired(Surveyor surveyorSelected) {
        surveyorStatus.setText(getString(R.string.expired));
        btnSurveyorTake.setText(getString(R.string.surveyor_expired));
        updateSurveyorStatus(R.drawable.earn_enroll_bg);
        btnSurveyorTake.setBackgroundResource(R.drawable.btn_blue_bg);
        btnSurveyorTake.setSelected(false);
    }

    private void updateSurveyorStatus(int resource) {
        surveyorDetail.setBackgroundResource(resource);
    }

    /**
     * Same day bands as the survey panel (1 or fewer red, 2 to 3 orange, more green), but days
     * come from DateTimeUtils.daysRemaining. The button names the survey month and the status
     * shows the days left. A completed entry then overrides panel, status and button with the
     * taken look.
     */
    private void updateSurveyorActive(Surveyor surveyorSelected) {
        if (surveyorSelected != null && surveyorSelected.getSurvey() != null) {
            int daysRemaining = DateTimeUtils.daysRemaining(surveyorSelected.getSurvey().getSurveyClose());
            if (daysRemaining <= 1) {
                updateSurveyorStatus(R.drawable.survey_red_bg);
            } else if (daysRemaining > 1 && daysRemaining <= 3) {
                updateSurveyorStatus(R.drawable.survey_orange_bg);
            } else {
                updateSurveyorStatus(R.drawable.survey_green_bg);
            }

            btnSurveyorTake.setText(getString(R.string.surveyor_month, DateTimeUtils.surveyorActive(surveyorSelected.getSurvey().getSurveyOpen())));
            surveyorStatus.setText(EarnHelper.surveyorDaysRemaining(daysRemaining));
            btnSurveyorTake.setBackgroundResource(R.drawable.btn_blue_bg);
            btnSurveyorTake.setSelected(true);

            if (surveyorSelected.isCompleted() && !TextUtils.isEmpty(surveyorSelected.getSurveyCompleteTime())) {
                updateSurveyorStatus(R.drawable.earn_enroll_bg);
                surveyorStatus.setText(getString(R.string.surveyor_taken));
                btnSurveyorTake.setBackgroundResource(R.drawable.btn_light_blue);
                btnSurveyorTake.setSelected(false);
            }
        }
    }

    /**
     * Asks the server whether the account connection is active, passing the user id as both caller
     * and subject. The answer is stored in prefs, then the section is redrawn from the current
     * program. Errors are ignored, leaving the stored flag unchanged.
     */
    private void getUberConnect() {
        subscriptions.add(endpoints.getUberStatus(prefs.getUserId(),
                prefs.getApiKey(), prefs.getUserId()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<UberStatusResult>() {
                    @Override
                    public void call(final UberStatusResult connect) {
                        prefs.setUberSignedIn(connect.isActivated());
                        if (referralProgram != null) {
                            showUberConnect(referralProgram.getUberConnection());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                }));
    }

    /**
     * When prefs say the account is connected, the section is hidden and its cache saved.
     * Otherwise, visibility follows the program value (2 hides it). The cache, built from that
     * value and the signed-in flag, goes through EarnHelper.isUberConnectChange. A change while
     * MainActivity.earnHighLight is set highlights the card and shows the dot, and disableUber
     * saves the cache once the user reaches the bottom. Reads the referralProgram field, so it
     * must be set.
     */
    private void showUberConnect(int isEnrolled) {
        if (prefs.getUberSignedIn()) {
            uberView.setVisibility(View.GONE);

            //Update cache
            uberConnectCache = EarnHelper.buildUberCache(prefs.getUserId(),
                    referralProgram.getUberConnection(), prefs.getUberSignedIn());
            EarnHelper.saveUberCache(uberConnectCache);
        } else {
            uberView.setVisibility(isEnrolled == DISABLE ? View.GONE : View.VISIBLE);

            uberConnectCache = EarnHelper.buildUberCache(prefs.getUserId(),
                    referralProgram.getUberConnection(), prefs.getUberSignedIn());
            isUberStatus = EarnHelper.isUberConnectChange(uberConnectCache, prefs.getUserId());
            Log.d(TAG, "isUberStatus " + isUberStatus);
            if (isUberStatus && MainActivity.earnHighLight) {
                uberConnectCache.setShowHighLight(true);
                highlightUberProgram(isUberStatus, uberConnectCache);
                updateDotSymbol(true);
            }
        }
    }

    private void checkUberConnected() {
        if (!prefs.getUberSignedIn()) {
            startActivity(new Intent(activity, EarnUberConnectActivity.class));
        }
    }

    /**
     * Same 0/1/2 scheme for the trial section. Its API-driven detail request is queryAds.
     */
    private void showTrialProgram(int isEnrolled, boolean isFromApi) {
        trialView.setVisibility(isEnrolled == DISABLE ? View.GONE : View.VISIBLE);
        trialEnrolled.setVisibility(isEnrolled == ENROLLED ? View.VISIBLE : View.GONE);
        trialEnroll.setVisibility(isEnrolled == NOT_ENROLLED ? View.VISIBLE : View.GONE);
        trialImage.setVisibility(isEnrolled == ENROLLED ? View.VISIBLE : View.GONE);
        if (isEnrolled == NOT_ENROLLED) {
            //Update cache
            trialCache = EarnHelper.buildTrialCache(prefs.getUserId(), referralProgram.getAds(), 0);
            EarnHelper.saveTrialCache(trialCache);
        }
        if (ENROLLED == isEnrolled && isFromApi) {
            queryAds();
        }
    }

    private void navigateTrialEnroll() {
        startActivity(new Intent(activity, TrialProgramActivity.class));
    }

    /**
     * Offers come from AnswerMarketService only when SherpaApplication.isUSLocation is true, the
     * stored answer-market flag is on and the arity score is positive. Every other case, including
     * a service failure, calls getAdsInfo with null.
     */
    private void queryAds() {
        if (activity == null) {
            return;
        }
        if (SherpaApplication.isUSLocation() && SharedPrefHelper.getAnswerMarket(activity) &&
                SharedPrefHelper.getArityScore(activity) > 0) {
            //call answer market service
            AnswerMarketService.getInstance(activity).queryAds(new OnResponseListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    Log.d("queryAds", "queryAds onResponse" + response);
                    if (!isAdded()) {
                        return;
                    }
                    if (response != null) {
                        getAdsInfo(response);
                    }
                }

                @Override
                public void onFailure(String message) {
                    if (!isAdded()) {
                        return;
                    }
                    //failure to get ads, display blank offer
                    getAdsInfo(null);
                }
            });
        } else {
            //no ads available, display blank offer
            getAdsInfo(null);
        }
    }

    /**
     * A response becomes one AddPreview built from its type, image, action, width and height
     * fields; optString gives empty strings for missing keys. It replaces the list content and
     * becomes the preview the offers button opens. With null, the list is left as it was. Either
     * way the list is redrawn and saved, and a null list shows as zero offers.
     */
    private void getAdsInfo(JSONObject response) {
        if (response != null) {
            AddPreview addPreview = new AddPreview();
            addPreview.setType(response.optString("type"));
            addPreview.setImageUrl(response.optString("image"));
            addPreview.setAction(response.optString("action"));
            addPreview.setWidth(response.optString("width"));
            addPreview.setHeight(response.optString("height"));
            this.addPreview = addPreview;
            if (adsList != null) {
                adsList.clear();
                adsList.add(addPreview);
            }
        }
        updateTrialInfo(adsList);
        EarnHelper.saveAds(adsList);
    }

    //Update Trial
    private void updateTrialInfo(List<AddPreview> addPreviewList) {
        if (addPreviewList != null && addPreviewList.size() > 0) {
            trialCount.setText(String.format("%d", addPreviewList.size()));
            btnTrialOffer.setText(getString(R.string.trial_numbers, addPreviewList.size()));
            btnTrialOffer.setBackgroundResource(R.drawable.btn_blue_bg);
        } else {
            trialCount.setText(String.format("%d", 0));
            btnTrialOffer.setText(getString(R.string.trial_numbers, 0));
            btnTrialOffer.setBackgroundResource(R.drawable.btn_light_blue);
        }

        //Update cache
        int count = addPreviewList != null ? addPreviewList.size() : 0;
        trialCache = EarnHelper.buildTrialCache(prefs.getUserId(), referralProgram.getAds(), count);
        isTrialStatus = EarnHelper.isTrialChanged(trialCache, prefs.getUserId());
        Log.d(TAG, "isTrialStatus " + isTrialStatus);
        if (isTrialStatus && MainActivity.earnHighLight) {
            trialCache.setShowHighLight(true);
            highlightTrialProgram(isTrialStatus, trialCache);
            updateDotSymbol(true);
        } else {
            trialCache.setShowHighLight(false);
            EarnHelper.saveTrialCache(trialCache);
        }
    }

    private void toastNetworkError() {
        Toast.makeText(getActivity(), getString(R.string.error_no_network_connection), Toast.LENGTH_LONG).show();
    }

    /**
     * Handles the four actions registered in onCreateView. Payment-success actions run enroll with
     * the same codes the enroll buttons use when payment is already configured. A completed SDK
     * run unblocks takeSurvey and reports completion only if the server accepted a start
     * (startSurveyId above 0). An error unblocks the launch and forgets the pending survey and the
     * surveyor flag.
     */
    private class LocalBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("enroll_payment_referral_success".equals(action)) {
                enroll(NOT_ENROLLED);
            } else if ("enroll_payment_survey_success".equals(action)) {
                enroll(DISABLE);
            } else if ("survey_completed".equalsIgnoreCase(action)) {
                isStarting = false;
                if (startSurveyId > 0) {
                    completeSurvey();
                }
            } else if ("survey_error".equalsIgnoreCase(action)) {
                isStarting = false;
                startSurveyId = 0;
                isTakeSurveyor = false;
            }
        }
    }

    /**
     * Logs the click with the preview's image url and opens the detail screen with the preview as
     * an extra. Does nothing until a preview is loaded.
     */
    private void handleClickOffer() {
        if (addPreview != null) {
            JSONObject object = new JSONObject();
            try {
                object.put("user_id", prefs.getUserId());
                object.put("ads_link", addPreview.getImageUrl());
                Amplitude.getInstance().logEvent("E_OFFERS_LINK_CLICKED", object);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Intent intent = new Intent(activity, AdsDetailActivity.class);
            intent.putExtra("ads_preview", addPreview);
            startActivity(intent);
        }
    }

    /**
     * Draws the highlight background only when both the change flag and the cache's showHighLight
     * are set; otherwise it draws the plain card. When MainActivity.earnHighLight is off, the
     * plain card wins regardless and isReferralStatus is cleared, leaving the scroll listener
     * nothing to clear.
     */
    private void highlightReferralProgram(boolean isChanged, ReferralCache referralCache) {
        if (isChanged && referralCache.isShowHighLight()) {
            Log.d("highlightReferral", "highlightReferralProgram");
            referralEnrolledView.setBackgroundResource(R.drawable.earn_highlight_bg);
        } else {
            referralEnrolledView.setBackgroundResource(R.drawable.card_background);
        }
        if(!MainActivity.earnHighLight){
            referralEnrolledView.setBackgroundResource(R.drawable.card_background);
            isReferralStatus = false;
        }
    }

    /**
     * Same rule as highlightReferralProgram, applied to the survey panel card and
     * isSurveyPanelStatus.
     */
    private void highlightSurveyProgram(boolean isChanged, SurveyPanelCache surveyPanelCache) {
        if (isChanged && surveyPanelCache.isShowHighLight()) {
            surveyEnrolled.setBackgroundResource(R.drawable.earn_highlight_bg);
        } else {
            surveyEnrolled.setBackgroundResource(R.drawable.card_background);
        }
        if(!MainActivity.earnHighLight){
            surveyEnrolled.setBackgroundResource(R.drawable.card_background);
            isSurveyPanelStatus = false;
        }
    }

    /**
     * Same rule, applied to the surveyor card and isSurveyorStatus.
     */
    private void highlightSurveyorProgram(boolean isChanged, SurveyorCache surveyorCache) {
        if (isChanged && surveyorCache.isShowHighLight()) {
            surveyorEnrolled.setBackgroundResource(R.drawable.earn_highlight_bg);
        } else {
            surveyorEnrolled.setBackgroundResource(R.drawable.card_background);
        }
        if(!MainActivity.earnHighLight){
            surveyorEnrolled.setBackgroundResource(R.drawable.card_background);
            isSurveyorStatus = false;
        }
    }

    /**
     * Same rule, applied to the trial card and isTrialStatus.
     */
    private void highlightTrialProgram(boolean isChanged, TrialCache trialCache) {
        if (isChanged && trialCache.isShowHighLight()) {
            trialEnrolled.setBackgroundResource(R.drawable.earn_highlight_bg);
        } else {
            trialEnrolled.setBackgroundResource(R.drawable.card_background);
        }
        if(!MainActivity.earnHighLight){
            trialEnrolled.setBackgroundResource(R.drawable.card_background);
            isTrialStatus = false;
        }
    }

    /**
     * Same rule, applied to the connection card and isUberStatus.
     */
    private void highlightUberProgram(boolean isChanged, UberConnectCache uberConnectCache) {
        if (isChanged && uberConnectCache.isShowHighLight()) {
            uberEnroll.setBackgroundResource(R.drawable.earn_highlight_bg);
        } else {
            uberEnroll.setBackgroundResource(R.drawable.card_background);
        }
        if(!MainActivity.earnHighLight){
            uberEnroll.setBackgroundResource(R.drawable.card_background);
            isUberStatus = false;
        }
    }

    /**
     * Only a MainActivity host can show the dot; any other host is skipped.
     */
    private void updateDotSymbol(boolean isShowHighLight){
        if(getActivity() != null && getActivity() instanceof MainActivity){
            ((MainActivity)getActivity()).updateEarn(isShowHighLight);
        }
    }

    /**
     * Clears the trial highlight 3000 ms after the bottom is reached and saves the cache with it
     * off. The scroll listener may post many of these, but once the first has run isTrialStatus is
     * false and the rest do nothing. new Handler() binds to the main looper, since it is called
     * from the scroll callback.
     */
    private void disableTrial(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isTrialStatus) {
                    isTrialStatus = false;
                    if (trialCache != null) {
                        trialCache.setShowHighLight(false);
                        EarnHelper.saveTrialCache(trialCache);
                        highlightTrialProgram(false, trialCache);
                    }
                }
            }
        }, 3000);
    }

    /**
     * Same delayed clear for the connection highlight and its cache.
     */
    private void disableUber(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isUberStatus) {
                    isUberStatus = false;
                    if (uberConnectCache != null) {
                        uberConnectCache.setShowHighLight(false);
                        EarnHelper.saveUberCache(uberConnectCache);
                        highlightUberProgram(false, uberConnectCache);
                    }
                }
            }
        }, 3000);
    }

    /**
     * Asks the server to extend membership for the surveyor campaign, passing 5 as shown, only for
     * non-premium accounts with a non-empty campaign id. The result is only logged, and nothing on
     * screen changes.
     */
    private void extendMembership(final String campaignId) {
        if (activity == null) {
            return;
        }
        boolean isPremiumAccount = SharedPrefHelper.getClientPremium(activity);
        if (!isPremiumAccount && !TextUtils.isEmpty(campaignId)) {
            subscriptions.add(endpoints.extendMembership(prefs.getUserId(),
                    prefs.getApiKey(), campaignId, 5).observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Action1<ResponseBody>() {
                        @Override
                        public void call(ResponseBody responseBody) {
                            Log.d("Surveyor", "extend membership success");
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            Log.d("Surveyor", "extend membership fail");
                        }
                    }));
        }
    }
}
