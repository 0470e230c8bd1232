package com.sytaren.ikomiks.activities;

import android.os.Bundle;
import android.widget.Toast;

import com.android.billingstandin.InAppBilling;
import com.google.gson.Gson;
import com.sytaren.ikomiks.R;
import com.sytaren.ikomiks.fragments.ComicDetailFragment;
import com.sytaren.ikomiks.models.Data_;

/**
 * Hosts ComicDetailFragment and runs the in-app purchase of a priced comic; a granted purchase is
 * handed to the fragment, which sends the receipt to the server.
 */
public class ComicViewDetailActivity extends BaseActivity {

    private ComicDetailFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the restored fragment is found here, so confirmPurchase reaches the
        // fragment that is on screen.
        fragment = (ComicDetailFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment == null) {
            fragment = new ComicDetailFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment)
                    .commit();
        }
    }

    /**
     * Starts the purchase of the given store SKU; only a granted purchase reaches the fragment.
     */
    public void setITEM_SKU(String sku) {
        InAppBilling.purchase(this, sku, new InAppBilling.OnPurchaseFinishedListener() {
            @Override
            public void onPurchaseFinished(boolean purchased, String purchaseJson, String message) {
                if (purchased) {
                    // The purchase JSON is passed both raw and parsed by its store keys into
                    // Data_.
                    fragment.confirmPurchase(purchaseJson, new Gson().fromJson(purchaseJson, Data_.class));
                } else {
                    // A refusal and a cancel both show this one text; the listener's message is
                    // not shown.
                    Toast.makeText(context, getString(R.string.purchasenotcompleted), Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
