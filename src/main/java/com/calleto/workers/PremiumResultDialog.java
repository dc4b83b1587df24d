package com.calleto.workers;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * A title, a message and an OK button: the outcome of a premium purchase.
 */
class PremiumResultDialog extends Dialog {
    private final int title;
    private final int message;

    PremiumResultDialog(Context context, int title, int message) {
        super(context);
        this.title = title;
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_premium_result);
        ((TextView) findViewById(R.id.premium_result_title)).setText(title);
        ((TextView) findViewById(R.id.premium_result_message)).setText(message);
        findViewById(R.id.premium_result_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
