/*
 * Screen for upgrading to premium, started for a result. onCreate binds the views and creates a
 * BillingManager, which is offered incoming activity results and is released in onDestroy.
 * openDishesList clears Connections and returns to AppBaseActivity with CLEAR_TOP, and the back
 * button finishes the screen.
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

public class UpgradePremiumActivity extends BaseActivity {
    private BillingManager billingManager;
    private Activity this_activity;

    {
        // Instance initializers run before the constructor body, so this field holds the activity
        // from construction onward.
        this_activity = this;
    }

    public static void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, UpgradePremiumActivity.class), requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_premium);
        ButterKnife.bind(this);
        billingManager = new BillingManager(this);

    }

    public void openDishesList() {
        Intent intent = new Intent(UpgradePremiumActivity.this, AppBaseActivity.class);
        Connections.Companion.clearConnections();

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

    }

    @OnClick(R2.id.upgrade_back_button)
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
            // Only reached when BillingManager does not claim the request code as its own.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
