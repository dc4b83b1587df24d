package com.calleto.workers;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.calleto.workers.billing.PlayBilling;
import com.calleto.workers.helpers.SharedPrefHelper;

/**
 * Confirms the chosen plan (0 month, 1 year) and starts its purchase. A user already premium
 * gets the "premium" broadcast instead. A paid purchase sends "success", after which the caller
 * waits for the server to report the membership; an unpaid one shows PremiumFailureDialog.
 */
public class PremiumDialog extends Dialog implements View.OnClickListener {
    static final String SKU_MONTH = "premium_month";
    static final String SKU_YEAR = "premium_year";

    private final int plan;

    public PremiumDialog(Context context, int plan) {
        super(context);
        this.plan = plan;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_premium);
        ((TextView) findViewById(R.id.premium_dialog_plan)).setText(plan == 0
                ? R.string.premium_plan_month : R.string.premium_plan_year);
        findViewById(R.id.premium_dialog_buy).setOnClickListener(this);
        findViewById(R.id.premium_dialog_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.premium_dialog_buy) {
            final Context context = getContext();
            if (SharedPrefHelper.getClientPremium(context)) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("premium"));
            } else {
                PlayBilling.purchase(context, plan == 0 ? SKU_MONTH : SKU_YEAR,
                        new PlayBilling.PurchaseListener() {
                            @Override
                            public void onPurchaseResult(String sku, boolean paid) {
                                if (paid) {
                                    LocalBroadcastManager.getInstance(context)
                                            .sendBroadcast(new Intent("success"));
                                } else {
                                    new PremiumFailureDialog(context, plan).show();
                                }
                            }
                        });
            }
        }
        dismiss();
    }
}
