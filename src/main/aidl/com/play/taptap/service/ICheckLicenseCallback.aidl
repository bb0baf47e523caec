package com.play.taptap.service;

/** Carries TapTap's answer to IInAppBillingService.isAppLicensed back to the game. */
oneway interface ICheckLicenseCallback {
    void onResult(int code);
}
