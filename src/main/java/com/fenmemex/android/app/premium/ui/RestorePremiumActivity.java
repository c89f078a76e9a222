/*
 * Screen for restoring premium access, started for a result. A tap on the signup button first asks
 * BillingManager to restore purchases and, if that returns false, starts a purchase flow. Either
 * success leads to openDishesList, which clears Connections and brings AppBaseActivity forward.
 * The BillingManager is created in onCreate, is offered each activity result, and is released in
 * onDestroy.
 */
package com.fenmemex.android.app.premium.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenmemex.android.R;
import com.fenmemex.android.R2;
import com.fenmemex.android.app.AppBaseActivity;
import com.fenmemex.android.backend_utils.Connections;
import com.fenmemex.android.base_compounds.BaseActivity;
import com.fenmemex.android.utilities.billing.BillingManager;

public class RestorePremiumActivity extends BaseActivity {
    private BillingManager billingManager;

    /**
     * Started for a result, so the caller's onActivityResult runs with requestCode when this
     * screen finishes.
     */
    public static void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, RestorePremiumActivity.class), requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restore_premium);
        ButterKnife.bind(this);
        billingManager = new BillingManager(this);
    }

    public void openDishesList() {
        Intent intent = new Intent(RestorePremiumActivity.this, AppBaseActivity.class);
        Connections.Companion.clearConnections();
        // If AppBaseActivity is already in the task, CLEAR_TOP finishes every activity above it,
        // including this one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @OnClick(R2.id.premium_signup_button)
    public void onRestorePurchasedButtonClicked() {

        // restorePurchased answers synchronously; true goes straight to the dishes list and skips
        // the purchase flow.
        if (billingManager.restorePurchased()) {

            /// open the dishes
            openDishesList();

        } else {

            billingManager.purchase(new BillingManager.BillingInterface() {
                @Override
                public void onPurchaseSuccess() {
                    openDishesList();
                }

                @Override
                public void onPurchaseUnSuccessful(int errorCode) {

                }

                @Override
                public void notInitialized() {
                    // billing is not initialized yet
                }


            });
        }
    }

    @OnClick(R2.id.restore_back_button)
    public void onBackButtonClicked() {
        finish();
    }

    @Override
    protected void onDestroy() {
        if (billingManager != null) {
            billingManager.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (!billingManager.handleActivityResult(requestCode, resultCode, data)) {
            // Reached only when the billing helper reports that the result is not its own;
            // billingManager is set by then because onCreate assigned it.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
