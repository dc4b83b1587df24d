package com.calleto.workers.billing;

import android.content.Context;

/**
 * Stand-in for the Play Store purchase flow behind the premium plans (the app carries no billing
 * library). Every purchase is answered unpaid; only a test's own call to setPaidForTest changes
 * that. The answer comes back at once, on the caller's thread.
 */
public final class PlayBilling {

    public interface PurchaseListener {
        void onPurchaseResult(String sku, boolean paid);
    }

    private static boolean paidForTest;

    private PlayBilling() {
    }

    public static void purchase(Context context, String sku, PurchaseListener listener) {
        listener.onPurchaseResult(sku, paidForTest);
    }

    /** For tests only: what the next purchases answer. */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }
}
