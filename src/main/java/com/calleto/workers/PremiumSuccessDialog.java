package com.calleto.workers;

import android.content.Context;

/**
 * Tells the user the plan (0 month, 1 year) is now active.
 */
public class PremiumSuccessDialog extends PremiumResultDialog {

    public PremiumSuccessDialog(Context context, int plan) {
        super(context, R.string.premium_success_title, plan == 0
                ? R.string.premium_success_month : R.string.premium_success_year);
    }
}
