/*
 * Shows the user's invitation code with counts of remaining and used codes, and lets the user
 * share the code by Facebook, Twitter or email. On create it shows cached values from preferences
 * at once, then asks the waitlist endpoint for fresh ones. The success callback saves these back
 * to preferences and refreshes the views; the failure callback shows a retry bar that repeats the
 * request. Network work runs on the io scheduler and results arrive on the main thread. The
 * composite subscription collects every request so that onDestroy can unsubscribe all of them.
 */
package com.calleto.workers.compass;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.calleto.workers.R;
import com.calleto.workers.SherpaApplication;
import com.calleto.workers.Utils;
import com.calleto.workers.databinding.ActivityInvitationCodeBinding;
import com.calleto.workers.helpers.EventsLoggingHelper;
import com.calleto.workers.helpers.SharedPrefsHelper;
import com.calleto.workers.models.network.WaitListStatusResult;
import com.calleto.workers.network.Endpoints;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import javax.inject.Inject;
import javax.inject.Named;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class InvitationCodeActivity extends AppCompatActivity implements View.OnClickListener {

  @Inject EventsLoggingHelper helper;
  @Inject SharedPrefsHelper prefs;
  /**
   * Uses the Endpoints binding qualified as base; the name must match a binding the component
   * provides.
   */
  @Inject @Named("base") Endpoints endpoints;

  /**
   * Holds every waitlist request, retries included, so each one is cancelled when the activity is
   * destroyed.
   */
  private CompositeSubscription subscriptions = new CompositeSubscription();
  private ActivityInvitationCodeBinding b;

  /**
   * Copy of the code used by all three share paths; it starts from preferences and is replaced by
   * the server value.
   */
  private String invitationCode;
  private int remainingInvitationCodes;
  private int usedInvitationCodes;

  private ShareLinkContent shareLinkContent;
  private ShareDialog shareDialog;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    b = DataBindingUtil.setContentView(this, R.layout.activity_invitation_code);
    b.setActivity(this);
    // Injection comes after the binding is set but before helper and prefs are used below; moving
    // it later would use null fields.
    SherpaApplication.getComponent().inject(this);
    helper.trackScreen("Invitation Code Screen");
    initFacebookShare();
    invitationCode = prefs.getInvitationCode();
    remainingInvitationCodes = prefs.getRemainingInvitationCodes();
    usedInvitationCodes = prefs.getUsedInvitationCodes();
    // Stored values are shown first so the screen is filled before the network answers, and stays
    // filled if the request fails.
    b.invitationCode.setText(invitationCode);
    b.remainingCodes.setText(String.valueOf(remainingInvitationCodes));
    b.usedCodes.setText(String.valueOf(usedInvitationCodes));
    updateData();
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    subscriptions.unsubscribe();
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.share_facebook:
        shareFacebook();
        break;
      case R.id.share_twitter:
        shareTwitter();
        break;
      case R.id.share_email:
        shareEmail();
        break;
    }
  }

  private void updateData() {
    int userId = prefs.getUserId();
    // The request runs on the io scheduler and its callbacks on the main thread, so they can touch
    // views; the subscription is kept so onDestroy can cancel it.
    subscriptions.add(endpoints.getWaitlistStatus(userId, prefs.getApiKey(), userId)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(onWaitListSuccess, onWaitListFailure));
  }

  private Action1<WaitListStatusResult> onWaitListSuccess =
      new Action1<WaitListStatusResult>() {
        @Override public void call(WaitListStatusResult result) {
          invitationCode = result.getInvitationCode();
          // Remaining is the limit minus the usage: a limit of 5 with 2 used shows 3 remaining and
          // 2 used.
          remainingInvitationCodes = result.getMyCodeLimit() - result.getMyCodeUsage();
          usedInvitationCodes = result.getMyCodeUsage();
          // Values are saved before the views are updated, so the next launch starts from them.
          prefs.setInvitationCode(invitationCode);
          prefs.setRemainingInvitationCodes(remainingInvitationCodes);
          prefs.setUsedInvitationCodes(usedInvitationCodes);
          b.invitationCode.setText(invitationCode);
          b.remainingCodes.setText(String.valueOf(remainingInvitationCodes));
          b.usedCodes.setText(String.valueOf(usedInvitationCodes));
        }
      };

  private Action1<Throwable> onWaitListFailure = new Action1<Throwable>() {
    @Override public void call(Throwable e) {
      String msg;
      // Network failures get the no-internet text; any other error gets the general one.
      if (Utils.isNetworkError(e)) {
        msg = getString(R.string.error_no_internet);
      } else {
        msg = getString(R.string.error_general);
      }
      // An indefinite bar stays until it is dismissed or acted on; Retry runs updateData again,
      // which adds a new subscription each time.
      Snackbar.make(b.getRoot(), msg,
          Snackbar.LENGTH_INDEFINITE)
          .setAction(R.string.retry, new View.OnClickListener() {
            @Override public void onClick(View view) {
              updateData();
            }
          })
          .show();
    }
  };

  private void initFacebookShare() {
    // The SDK is set up before the share dialog that depends on it is built.
    FacebookSdk.sdkInitialize(getApplicationContext());
    shareDialog = new ShareDialog(this);
  }

  private void shareFacebook() {
    helper.sharedInviteCodeFB();
    // Content is built on each tap so it carries the current invitationCode, which may have
    // changed after the server reply.
    shareLinkContent = new ShareLinkContent.Builder()
        .setContentTitle(getString(R.string.share_title))
        .setContentDescription(getString(R.string.share_copy, invitationCode))
        .setContentUrl(Uri.parse(getString(R.string.compass_promo_link)))
        .build();
    shareDialog.show(shareLinkContent);
  }

  private void shareTwitter() {
    helper.sharedInviteCodeTwitter();
    new TweetComposer.Builder(this)
        .text(getString(R.string.share_copy, invitationCode))
        .show();
  }

  private void shareEmail() {
    helper.sharedInviteCodeEmail();
    // The mailto scheme with ACTION_SENDTO narrows the choice to apps that handle email.
    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
        "mailto", "", null));
    intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_title));
    intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_copy, invitationCode));
    // A chooser is shown each time rather than opening a default app.
    startActivity(Intent.createChooser(intent, "Choose email app"));
  }
}
