/*
 * Opens the TapTap client's page for the host app with a license flag, aimed at the pad package
 * when it is installed and at the phone package otherwise. If starting that activity throws, it
 * opens the TapTap mobile website instead.
 */
package com.taptap.sdk.license.billingservice

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.taptap.sdk.kit.internal.TapLogger

internal class CNIabService(
    activity: Activity?,
) : AbsIabService(activity) {
    // Prefers the pad edition of TapTap when it is installed
    override val packageName: String get() = try {
        // A missing package makes getPackageInfo throw, so the catch returns "com.taptap"; a null
        // activity gives a null pkgInfo and the same result.
        val pkgInfo = activity?.packageManager?.getPackageInfo("com.taptap.pad", 0)
        if (pkgInfo != null) {
            "com.taptap.pad"
        } else {
            "com.taptap"
        }
    } catch (th: Throwable) {
        "com.taptap"
    }

    override fun openTapTap() {
        try {
            val uri =
                "taptap://taptap.com/app?identifier=${activity?.packageName}&license=yes"
            val intent = Intent()
            intent.data = Uri.parse(uri)
            // Limiting the deep link to one package means that if no activity in it handles the
            // link, startActivity throws and the fallback runs.
            intent.setPackage(packageName)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            TapLogger.logi(
                "TapLicense",
                "try openTapTap: package=${activity?.packageName}, service=CN, uri=$uri"
            )
            activity?.startActivity(intent)
        } catch (th: Throwable) {
            // Fall back to the TapTap mobile web page
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse("https://www.taptap.com/mobile")
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            activity?.startActivity(intent)
            TapLogger.loge("TapLicense", "try openTapTap fail: cause=${th.message}", th)
        }
    }
}
