/*
 * Shows a progress dialog in the CustomProgressBar style, with a single message line taken from
 * the indicator_progress layout.
 */
package com.calleto.workers.util;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.calleto.workers.R;

public class ProgressIndicator extends AlertDialog {
    TextView txtMessage;
    /**
     * Keeps the message, so setMessage may be called before the dialog is created. onCreate
     * applies it once the text view exists, and later calls update the view directly.
     */
    private String text;

    public ProgressIndicator(Context context) {
        super(context, R.style.CustomProgressBar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.indicator_progress);

        txtMessage = (TextView) findViewById(R.id.txt_message);
        txtMessage.setText(text);
    }

    public void setMessage(String message) {
        text = message;
        if (txtMessage != null) {
            txtMessage.setText(message);
        }
    }
}
