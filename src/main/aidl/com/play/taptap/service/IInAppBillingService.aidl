package com.play.taptap.service;

import com.play.taptap.service.ICheckLicenseCallback;

/** TapTap's billing service, bound by AbsIabService. */
interface IInAppBillingService {
    void isAppLicensed(int apiVersion, String packageName, int flags, ICheckLicenseCallback callback);
}
