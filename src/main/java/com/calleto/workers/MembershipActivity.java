/*
 * Shows a membership information screen with a back arrow that closes it. Email addresses in the
 * questions text are made tappable, and a learn-more control opens InAppPremiumActivity.
 */
package com.calleto.workers;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The static initializer turns on vector drawables from resources once, when the class loads,
 * before any layout of this activity is inflated.
 */
public class MembershipActivity extends AppCompatActivity {

    static {
        // Enable vector drawable image.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_membership);

        final ImageView back = (ImageView) findViewById(R.id.ic_btn_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Forced visible whatever the layout's initial state for this view.
        back.setVisibility(View.VISIBLE);

        TextView questions_tv = (TextView) findViewById(R.id.questions);
        // Only email addresses in the questions text become links; all other text stays plain.
        Linkify.addLinks(questions_tv, Linkify.EMAIL_ADDRESSES);

        findViewById(R.id.learn_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MembershipActivity.this, InAppPremiumActivity.class);
                startActivity(intent);
            }
        });
    }
}
