/*
 * Shows the user's survey panels in a sticky-header list with totals, and runs a chosen survey
 * through the SurveyMonkey SDK. onCreate binds the views and the adapter. onResume fills the list
 * from the intent extra or from EarnHelper, sorts it, and refreshes the header and the empty or
 * content view. A tap on an item goes to takeSurvey, which reports startSurvey to the server and
 * opens the SDK feedback screen once the server accepts. onActivityResult then calls
 * completeSurvey, and its success makes querySurveyInfo reload, show and save the fresh list.
 * isStarting, the static surveyId and the subscriptions container carry state across these steps,
 * and onDestroy unsubscribes any pending request.
 */
package com.calleto.workers.earn;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amplitude.api.Amplitude;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.flurry.android.FlurryAgent;
import com.calleto.workers.MainActivity;
import com.calleto.workers.R;
import com.calleto.workers.SherpaApplication;
import com.calleto.workers.helpers.EarnHelper;
import com.calleto.workers.helpers.SharedPrefsHelper;
import com.calleto.workers.helpers.SherpaActivity;
import com.calleto.workers.models.earn.SurveyPanel;
import com.calleto.workers.network.Endpoints;
import com.calleto.workers.util.ProgressIndicator;
import com.surveymonkey.surveymonkeyandroidsdk.SurveyMonkey;
import com.surveymonkey.surveymonkeyandroidsdk.utils.SMError;

import io.intercom.android.sdk.Intercom;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class SurveyHistoryActivity extends SherpaActivity implements View.OnClickListener, OnClickSurveyItem {

    /**
     * Intent extra keys read in onActivityResult: the respondent string on success, or an SMError
     * otherwise.
     */
    public static final String SM_RESPONDENT = "smRespondent";
    public static final String SM_ERROR = "smError";

    private TextView totalBalance;
    private TextView totalSurveyCompleted;
    private StickyListHeadersListView listView;
    private SurveyAdapter adapter;
    private LinearLayout emptyLayout;
    private LinearLayout surveyLayout;
    private ImageView btnInfo;

    private List<SurveyPanel> surveysList;
    private ProgressIndicator progressIndicator;

    /**
     * Set true only after the server accepts startSurvey and the SDK screen is launched, and while
     * it is true onClickTaken ignores taps. onResume and both branches of onActivityResult clear
     * it.
     */
    private boolean isStarting;

    private SurveyMonkey sdkInstance = new SurveyMonkey();
    private Context context;

    private CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * Static, so it keeps the id of the survey last started until onActivityResult passes it to
     * completeSurvey.
     */
    private static int surveyId;

    public static final String SAMPLE_APP = "Sample App";
    public static final int SM_REQUEST_CODE = 0;
    public static final String SURVEY_HASH = "LBQK27G";

    @Inject SharedPrefsHelper prefs;
    @Inject @Named("base") Endpoints endpoints;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_survey_history);
        // Must run before any network call, because takeSurvey, completeSurvey and querySurveyInfo
        // all read prefs and endpoints.
        SherpaApplication.getComponent().inject(this);
        context = this;

        // Unchecked cast; the result is null when the launching intent carries no list, and
        // onResume handles that case.
        surveysList = (List<SurveyPanel>) getIntent().getSerializableExtra("surveys_list");

        totalBalance = (TextView) findViewById(R.id.txt_total_balance);
        totalSurveyCompleted = (TextView) findViewById(R.id.txt_total_survey);

        listView = (StickyListHeadersListView) findViewById(R.id.survey_listview);

        emptyLayout = (LinearLayout) findViewById(R.id.empty_history);
        surveyLayout = (LinearLayout) findViewById(R.id.survey_content);

        btnInfo = (ImageView) findViewById(R.id.btn_info);
        btnInfo.setOnClickListener(this);

        ImageView btnBack = (ImageView) findViewById(R.id.ic_btn_back);
        btnBack.setOnClickListener(this);

        progressIndicator = new ProgressIndicator(this);

        adapter = new SurveyAdapter(this);
        listView.setAdapter(adapter);

        // The adapter reports item taps back through onClickTaken and onClickInfo.
        adapter.setListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // An absent or empty list is replaced by EarnHelper.loadSurvey() on every resume, so a
        // list that was empty at launch is loaded again each time the screen returns.
        if (surveysList == null || surveysList.size() == 0) {
            surveysList = EarnHelper.loadSurvey();
        }
        // Clearing the flag here lets a survey that came back without a usable result be started
        // again.
        isStarting = false;
        if (surveysList != null) {
            surveysList = EarnHelper.sortDateDec(surveysList);
        }
        // updateData gets the list before a null is swapped for an empty one, and it shows the
        // empty layout in that case.
        updateData(surveysList);

        if (adapter != null) {
            if (surveysList == null) {
                surveysList = new ArrayList<>();
            }
            adapter.setItems(surveysList);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        subscriptions.unsubscribe();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_info:
                Intercom.client().displayMessageComposer();

                Amplitude.getInstance().logEvent("Intercom_Icon_Tapped");
                FlurryAgent.logEvent("Intercom_Icon_Tapped");

                Answers.getInstance().logCustom(new CustomEvent("Intercom_Icon_Tapped"));
                break;

            case R.id.ic_btn_back:
                finish();
                break;
        }
    }

    /**
     * A non-empty list shows the survey content and hides the empty layout; a null or empty list
     * does the reverse. The header totals are refreshed either way.
     */
    private void updateData(List<SurveyPanel> list) {
        if (list != null && list.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            surveyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            surveyLayout.setVisibility(View.GONE);
        }
        updateHeaderInfo(list);
    }

    private void updateHeaderInfo(List<SurveyPanel> list) {
        totalSurveyCompleted.setText(String.format("%d", surveyCount(list)));
        // Example: with three panels, two of them completed with rewards 5 and 3, the header shows
        // 2 and $8. A null list shows 0 and $0.
        totalBalance.setText(String.format("$%d", balanceSurveyCount(list)));
    }

    /**
     * Counts completed panels and skips null entries.
     */
    private int surveyCount(List<SurveyPanel> list) {
        int value = 0;
        if (list != null && list.size() > 0) {
            for (SurveyPanel item : list) {
                if (item != null && item.isCompleted()) {
                    value += 1;
                }
            }
        }
        return value;
    }

    /**
     * Sums rewards of completed panels only. A completed panel whose survey is null adds nothing
     * here but still counts in surveyCount.
     */
    private int balanceSurveyCount(List<SurveyPanel> list) {
        int value = 0;
        if (list != null && list.size() > 0) {
            for (SurveyPanel item : list) {
                if (item != null && item.isCompleted() && item.getSurvey() != null) {
                    value += item.getSurvey().getReward();
                }
            }
        }
        return value;
    }

    @Override
    public void onClickTaken(int position) {
        Log.d("TAG", "taken button click");
        // Taps are dropped while a survey is open in the SDK screen.
        if (!isStarting) {
            takeSurvey(position);
        }
    }

    @Override
    public void onClickInfo(String issue) {
       Log.d("TAG", "onClickInfo = " + issue);
        showIssueMessage(issue);
    }

    private void showIssueMessage(String issue) {
        Amplitude.getInstance().logEvent("Show_Message_Issue");
        FlurryAgent.logEvent("Show_Message_Issue");

        Answers.getInstance().logCustom(new CustomEvent("Issue_Icon_Tapped"));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.title_paid_issue));
        builder.setMessage(issue).setCancelable(false).setPositiveButton(getString(R.string.btn_okay), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Guards run in order: negative position, missing SDK or panel, completed with a recorded
     * completion time, inactive panel. Any of these returns with nothing shown or sent.
     */
    private void takeSurvey(int position) {
        if (position < 0) return;

        SurveyPanel panel = surveysList.get(position);
        if (sdkInstance == null || panel == null) return;

        // A completed survey with a recorded completion time can't be taken again
        if (panel.isCompleted() && !TextUtils.isEmpty(panel.getSurveyCompleteTime())) return;

        if (!panel.isActive()) return;

        Log.d("====", "hash = " + panel.getHash());

        // Analytics payload; a JSONException skips these events but not the survey start.
        JSONObject props = new JSONObject();
        try {
            props.put("user_id", prefs.getUserId());
            props.put("survey_id", panel.getSurveyId());
            props.put("survey_hash", panel.getHash());

            Amplitude.getInstance().logEvent("E_TAKE_SURVEY", props);
            FlurryAgent.logEvent("E_TAKE_SURVEY");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (progressIndicator != null) {
            progressIndicator.show();
        }

        final String surveyHash = panel.getHash();
        // SDK onStart gets the hash before the server request. The feedback screen itself opens
        // only from the success callback below.
        sdkInstance.onStart(this, getString(R.string.app_name), SM_REQUEST_CODE, surveyHash);

        // Kept for onActivityResult, because only the respondent string is read from the SDK
        // result.
        surveyId = panel.getSurveyId();
        final Activity activity = this;
        subscriptions.add(endpoints.startSurvey(prefs.getUserId(), prefs.getApiKey(), panel.getSurveyId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseBody>() {
                    @Override
                    public void call(ResponseBody response) {
                        // Callbacks run on the main thread, and a finishing activity skips the UI
                        // work.
                        if (isFinishing()) return;

                        if (progressIndicator != null && progressIndicator.isShowing()) {
                            progressIndicator.dismiss();
                        }
                        isStarting = true;
                        // The SM_REQUEST_CODE passed here (0) is what onActivityResult matches to
                        // treat a result as this survey's.
                        sdkInstance.startSMFeedbackActivityForResult(activity, SM_REQUEST_CODE, surveyHash);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On failure only the progress indicator is dismissed. isStarting stays
                        // false, so the user can tap again.
                        if (isFinishing()) return;

                        if (progressIndicator != null && progressIndicator.isShowing()) {
                            progressIndicator.dismiss();
                        }
                    }
                }));
    }

    /**
     * Tells the server that the survey with this id is done. On success it sets the shared refresh
     * flags and reloads the panel list; a failure is dropped without any message.
     */
    private void completeSurvey(int surveyId) {
        final JSONObject props = new JSONObject();
        try {
            props.put("user_id", prefs.getUserId());
            props.put("survey_id", surveyId);

            Amplitude.getInstance().logEvent("E_COMPLETE_SURVEY", props);
            FlurryAgent.logEvent("E_COMPLETE_SURVEY");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        subscriptions.add(endpoints.completeSurvey(prefs.getUserId(), prefs.getApiKey(), surveyId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseBody>() {
                    @Override
                    public void call(ResponseBody response) {
                        if (isFinishing()) return;
                        // Static flags read outside this class. TrialProgramActivity sets the same
                        // three values after a successful enrollment.
                        SherpaApplication.isRefreshEarn = true;
                        SherpaApplication.isReload = true;
                        MainActivity.earnHighLight = false;
                        querySurveyInfo();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (isFinishing()) return;
                    }
                }));
    }

    /**
     * Fetches the current panel list, shows it and stores it through saveSurveyPanel. Unlike
     * onResume, it does not sort the response.
     */
    private void querySurveyInfo() {
        if (context == null) return;

        subscriptions.add(endpoints.querySurveyPanelInfo(prefs.getUserId(), prefs.getApiKey())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<SurveyPanel>>() {
                    @Override
                    public void call(List<SurveyPanel> response) {
                        Log.d("TAG", "querySurveyInfo response = " + response);
                        if (isFinishing()) return;
                        // updateData sees the raw response. When the adapter exists, a null
                        // response becomes an empty list before it is given to the adapter and
                        // saved.
                        surveysList = response;
                        updateData(surveysList);
                        if (adapter != null) {
                            if (surveysList == null) {
                                surveysList = new ArrayList<>();
                            }
                            adapter.setItems(surveysList);
                        }
                        saveSurveyPanel(surveysList);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.d("TAG", "error querySurveyInfo = " + throwable.getMessage());
                        if (isFinishing()) return;
                    }
                }));
    }

    private void saveSurveyPanel(List<SurveyPanel> list) {
        EarnHelper.saveSurvey(list);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        super.onActivityResult(requestCode, resultCode, returnedIntent);

        Log.d("-----", "onActivityResult");
        // Success needs both RESULT_OK and the SDK request code. Any other result, such as a
        // closed SDK screen, only logs the SMError if one came back and clears isStarting.
        if (resultCode == RESULT_OK && requestCode == SM_REQUEST_CODE) {
            String respondent = returnedIntent.getStringExtra(SM_RESPONDENT);
            Log.d("SM", "respondent = " + respondent);
            isStarting = false;
            completeSurvey(surveyId);
        } else {
            Log.d("-----", "Error====");
            // returnedIntent can be null on this path, for example when the user backs out, so it
            // is checked before the error is read.
            SMError smError = returnedIntent != null ? (SMError) returnedIntent.getSerializableExtra(SM_ERROR) : null;
            if (smError != null) {
                Log.d("SM-ERROR", smError.getDescription());
            }
            isStarting = false;
        }
    }
}
