/*
 * Shows the SDK's privacy-agreement dialog before the game starts. Agreeing opens
 * ChonchonActivity, and both choices finish this activity.
 */
package com.ValroVan.PeachValley;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.garnorio.ccpay.sdk.CCPaySdk;
import com.garnorio.ccsdk.OnPrivacyAgreementListener;

public class PrivacyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this runs before
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        CCPaySdk.getInstance().showDlgPrivacyAgreement(this, new OnPrivacyAgreementListener() {
            @Override
            public void onAgree() {
                startUnity();
            }
            @Override
            public void onDisagree() {
                finish();
            }
        });
    }

    protected void startUnity() {
        Intent intent = new Intent(this, ChonchonActivity.class);
        startActivity(intent);
        // Finishing here means Back from the game cannot return to the privacy screen.
        finish();
    }
}
