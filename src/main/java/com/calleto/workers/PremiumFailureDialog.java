package com.calleto.workers;

import android.content.Context;

/**
 * Tells the user the plan (0 month, 1 year) could not be activated.
 */
public class PremiumFailureDialog extends PremiumResultDialog {

    public PremiumFailureDialog(Context context, int plan) {
        super(context, R.string.premium_failure_title, plan == 0
                ? R.string.premium_failure_month : R.string.premium_failure_year);
    }
}
