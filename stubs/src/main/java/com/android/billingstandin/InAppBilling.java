// Stand-in for an in-app billing library (the store's purchase flow, not rebuilt): answers unpaid unless a test
// granted the next purchase, then answers with the store's purchase JSON for the SKU asked for.
package com.android.billingstandin;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class InAppBilling {

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(boolean purchased, String purchaseJson, String message);
    }

    private static boolean grantNext;

    /** For tests only: the next purchase succeeds. */
    public static synchronized void grantNextPurchaseForTest() {
        grantNext = true;
    }

    private static synchronized boolean takeGrant() {
        boolean granted = grantNext;
        grantNext = false;
        return granted;
    }

    /** Answers on the main looper: unpaid, or a purchase of sku when a test granted it. */
    public static void purchase(Activity activity, String sku, final OnPurchaseFinishedListener listener) {
        final boolean purchased = takeGrant();
        String json = null;
        if (purchased) {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("orderId", "GPA." + UUID.randomUUID());
            data.put("packageName", activity.getPackageName());
            data.put("productId", sku);
            data.put("purchaseTime", System.currentTimeMillis());
            data.put("purchaseState", 0);
            data.put("purchaseToken", UUID.randomUUID().toString());
            json = new Gson().toJson(data);
        }
        final String purchaseJson = json;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseFinished(purchased, purchaseJson, purchased ? "Payment completed" : "Payment not completed");
            }
        });
    }
}
