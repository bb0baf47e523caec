package com.taptap.sdk.license

import android.app.Activity
import android.os.Looper
import com.taptap.sdk.license.billingservice.CNIabService
import com.taptap.sdk.license.billingservice.installTapTap
import com.taptap.sdk.license.internal.LicenseTracker
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/**
 * The licence flow as the SDK's front runs it, on Robolectric as the Android host:
 * `mvn -q test -Dtest=LicenseFlowExample`.
 */
@RunWith(RobolectricTestRunner::class)
class LicenseFlowExample {
    @Test
    fun run() {
        ShadowLog.stream = System.out
        // The host's part: an activity, and a TapTap edition whose certificate is not TapTap's.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        installTapTap(activity, "com.taptap", "TapTap (not signed by TapTap)")

        LicenseTracker.trackInit()
        val service = CNIabService(activity)
        println("hasInstalled=${service.hasInstalled}, label=${service.label}")
        LicenseTracker.trackStart("checkLicense", "example-session")
        service.connect { connected ->
            println("connected=$connected")
            if (!connected) {
                LicenseTracker.trackFail("checkLicense", "example-session", errorMessage = "billing service not connected")
                service.openTapTap()
                val intent = shadowOf(activity).nextStartedActivity
                println("started: ${intent.data} in ${intent.`package`}")
            }
        }
        service.checkLicense { println("licensed=$it") }
        service.destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
