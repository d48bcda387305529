/*
 * Callbacks for whether the user agreed to or declined the privacy agreement.
 */
package com.garnorio.ccsdk;

public interface OnPrivacyAgreementListener {
    void onAgree();

    void onDisagree();
}
