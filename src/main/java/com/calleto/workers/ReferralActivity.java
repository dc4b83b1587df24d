/*
 * Shows the user's referral link and lets them send it by SMS, email, a Facebook share button or
 * the system share sheet, copy it to the clipboard, or open the referral terms. onCreate builds
 * the link once from the stored referral code into referralString. Every share path in onClick
 * reads that field, so onCreate must finish before any click is handled. The Facebook button gets
 * its link content and a callback through callbackManager. The other buttons all route through
 * this activity's single onClick switch.
 */
package com.calleto.workers;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ShareCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareButton;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.calleto.workers.helpers.SharedPrefHelper;

public class ReferralActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Created after the Facebook SDK is initialized and then registered with the share button, so
     * share results have a callback target.
     */
    private CallbackManager callbackManager;
    private ClipboardManager clipboardManager;
    /**
     * Full referral link built from the referral_link resource and the stored code. The clipboard
     * copy and the Facebook button use it as is; SMS, email and the generic share wrap it in
     * referral_text_content.
     */
    private String referralString;
    private Tracker tracker;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only the screen name is set on the shared tracker here; this activity sends no
        // screen-view hit.
        tracker = SherpaApplication.tracker;
        tracker.setScreenName(getString(R.string.screen_referrals));

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referral);

        // The SDK is initialized before CallbackManager is created and before the share button is
        // given content.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();

        Button textButton = (Button) findViewById(R.id.textReferral);
        Button emailButton = (Button) findViewById(R.id.emailReferral);
        ShareButton facebookButton = (ShareButton) findViewById(R.id.facebookReferral);
        Button generalShareButton = (Button) findViewById(R.id.generalShare);
        TextView linkCopyText = (TextView) findViewById(R.id.linkCopy);
        TextView referralLink = (TextView) findViewById(R.id.referralLink);
        TextView referralTerms = (TextView) findViewById(R.id.referralTerms);

        textButton.setOnClickListener(this);
        emailButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        generalShareButton.setOnClickListener(this);
        linkCopyText.setOnClickListener(this);
        referralTerms.setOnClickListener(this);

        ImageView backBtn = (ImageView) findViewById(R.id.ic_btn_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String referralCode = SharedPrefHelper.getReferralCode(this);
        clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        referralString = getString(R.string.referral_link, referralCode);
        referralLink.setText(referralString);
        
        // Create link to share for Facebook
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(referralString))
                .build();

        // Share callback results are ignored
        facebookButton.setShareContent(content);
        facebookButton.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {

            }
        });

    }


    /**
     * Dispatches on view id, and ids with no case do nothing. The back arrow has its own listener
     * and is not handled here.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.textReferral:
                Intent textIntent = new Intent(Intent.ACTION_VIEW);
                // A bare sms: URI with no number opens a new message. The sms_body extra pre-fills
                // its text, and the chooser lets the user pick the messaging app.
                textIntent.setData(Uri.parse("sms:"));
                textIntent.putExtra("sms_body", getString(R.string.referral_text_content, referralString));
                startActivity(Intent.createChooser(textIntent, "Choose SMS app"));
                break;

            case R.id.emailReferral:
                FlurryAgent.logEvent("E_EMAIL_REFERRAL");
                tracker.send(new HitBuilders.EventBuilder().setLabel(getString(R.string.event_settings_feedback)).build());

                // ACTION_SENDTO with a mailto URI that has no recipient limits matches to email
                // apps and leaves the address for the user to enter.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.referral_email_subject));
                emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.referral_text_content, referralString));
                startActivity(Intent.createChooser(emailIntent, "Choose email app"));
                break;

            case R.id.generalShare:
                ShareCompat.IntentBuilder singleShareIntent = ShareCompat.IntentBuilder.from(this);
                // ShareCompat builds a text/plain send intent and shows it in a chooser, so any
                // app that accepts plain text can receive the message.
                singleShareIntent.setText(getString(R.string.referral_text_content, referralString)).setType("text/plain").setChooserTitle("Share to").startChooser();
                break;

            case R.id.linkCopy:
                // Only the bare link is copied, not the longer message text used by the other
                // share paths.
                ClipData clip = ClipData.newPlainText("Description", referralString);
                clipboardManager.setPrimaryClip(clip);
                Toast.makeText(this, R.string.link_copied, Toast.LENGTH_SHORT).show();
                break;

            case R.id.referralTerms:
                // Opens the terms URL directly with no chooser, so the system's default handler
                // for that link is used.
                Intent referralTos = new Intent(android.content.Intent.ACTION_VIEW);
                referralTos.setData(Uri.parse(getString(R.string.referral_tos_link)));
                startActivity(referralTos);
                break;


        }

    }

    /**
     * Reports whether the named package is installed. getPackageInfo throws NameNotFoundException
     * when the package is absent, and that exception becomes false.
     */
    private boolean messengerInstalled() {
        boolean app_installed;
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo("com.facebook.orca", PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }



}
