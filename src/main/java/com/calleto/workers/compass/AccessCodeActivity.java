/*
 * Screen where a user types an access code to leave a waiting list. onCreate inflates the layout,
 * injects its dependencies and keeps the Join button disabled until the input holds text. Tapping
 * Join sends the code to the server on an IO thread and handles the reply on the main thread. A
 * reply showing the user off the waiting list clears the saved flag, returns result code 2 and
 * closes the screen. Every Rx subscription goes into one CompositeSubscription that onDestroy
 * cancels.
 */
package com.calleto.workers.compass;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.jakewharton.rxbinding.widget.RxTextView;
import com.calleto.workers.AndroidBug5497Workaround;
import com.calleto.workers.R;
import com.calleto.workers.SherpaApplication;
import com.calleto.workers.Utils;
import com.calleto.workers.databinding.ActivityAccessCodeBinding;
import com.calleto.workers.helpers.EventsLoggingHelper;
import com.calleto.workers.helpers.SharedPrefsHelper;
import com.calleto.workers.models.network.WaitListStatusResult;
import com.calleto.workers.network.Endpoints;

import javax.inject.Inject;
import javax.inject.Named;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class AccessCodeActivity extends AppCompatActivity implements View.OnClickListener{

    private ActivityAccessCodeBinding binding;
    private CompositeSubscription subscriptions = new CompositeSubscription();

    @Inject @Named("base") Endpoints endpoints;
    @Inject SharedPrefsHelper prefs;
    @Inject EventsLoggingHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_access_code);
        // Gives the layout a reference to this activity, which implements View.OnClickListener.
        binding.setActivity(this);

        // Injection must come before trackScreen, which needs the injected helper; endpoints and
        // prefs are also null until this line.
        SherpaApplication.getComponent().inject(this);
        helper.trackScreen("Access Code Screen");

        AndroidBug5497Workaround.assistActivity(this);
        ViewCompat.setElevation(binding.progressBar, 10);

        enableJoin(false);

        // textChanges emits the current text as soon as it is subscribed. skip(1) drops that first
        // value, so the empty field does not show an error before the user types.
        subscriptions.add(RxTextView.textChanges(binding.accessCodeInput).skip(1).subscribe(new Action1<CharSequence>() {
            @Override
            public void call(CharSequence text) {
                if (!Utils.isEmpty(text.toString())){
                    binding.accessCodeLayout.setError(null);
                    enableJoin(true);
                }
                else{
                    binding.accessCodeLayout.setError(getString(R.string.error_enter_access_code));
                    enableJoin(false);
                }
            }
        }));

    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        subscriptions.unsubscribe();
    }

    @Override
    public void onClick(View view){
        switch (view.getId()){
            case R.id.go_back:
                finish();
                break;
            case R.id.join:
                submitCode();
                break;
        }
    }

    private Action1<WaitListStatusResult> onSuccess = new Action1<WaitListStatusResult>() {
        @Override
        public void call(WaitListStatusResult result) {
            // The code counts as accepted only when the server reports the user is no longer on
            // the waiting list; any other reply leaves the screen open.
            if (!result.isOnWaitingList()){
                prefs.setWaitingList(false);
                Toast.makeText(AccessCodeActivity.this, "Your access code has been successfully activated", Toast.LENGTH_SHORT).show();
                // Result code 2 reaches whichever activity started this one for a result.
                setResult(2);
                finish();
            }
            else{
                Toast.makeText(AccessCodeActivity.this, "This access code is not valid", Toast.LENGTH_SHORT).show();
            }
        }
    };

    private Action1<Throwable> onFailure = new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {
            Toast.makeText(AccessCodeActivity.this, "An error ocurred, please try again", Toast.LENGTH_SHORT).show();
        }
    };

    private void submitCode() {
        int id = prefs.getUserId();
        // The user id is passed as both the first and the last argument. The code is trimmed, so "
        // ab " is sent as "ab".
        subscriptions.add(endpoints.tryInviteCode(id, prefs.getApiKey(), binding.accessCodeInput.getText().toString().trim(), id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(onSuccess, onFailure));
    }

    private void enableJoin(boolean enable) {
        if (enable) {
            binding.join.setSupportBackgroundTintList(SherpaApplication.blue);
            binding.join.setEnabled(true);
        }
        else {
            binding.join.setSupportBackgroundTintList(SherpaApplication.grey);
            binding.join.setEnabled(false);
        }
    }

}
