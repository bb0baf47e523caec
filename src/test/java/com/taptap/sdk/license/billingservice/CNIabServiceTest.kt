/*
 * Robolectric tests of CNIabService against a package manager filled by installTapTap. They check
 * which TapTap edition is found first, that a certificate other than TapTap's is refused, how
 * result codes map to booleans, where openTapTap sends the user, and that destroy's work waits for
 * the main thread.
 */
package com.taptap.sdk.license.billingservice

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CNIabServiceTest {
    /**
     * JUnit makes a new instance for each test method, so every test starts with a fresh activity
     * and no editions installed.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun findsPadEditionFirstThenPhoneEdition() {
        // Even with nothing installed, packageName still reports the phone edition's package.
        CNIabService(activity).run {
            assertFalse(hasInstalled)
            assertNull(label)
            assertEquals("com.taptap", packageName)
        }
        installTapTap(activity, "com.taptap.pad", "Pad")
        CNIabService(activity).run {
            assertTrue(hasInstalled)
            assertEquals("Pad", label)
            assertEquals("com.taptap.pad", packageName)
        }
        // With both editions present, the label is still "Pad", so the pad edition wins over the
        // phone one.
        installTapTap(activity, "com.taptap", "Phone")
        assertEquals("Pad", CNIabService(activity).label)
    }

    @Test
    fun connectRefusesForeignCertificateAndCheckLicenseAnswersFalseUnbound() {
        // No signer is passed, so this edition carries a freshly made foreign certificate.
        installTapTap(activity, "com.taptap", "Phone")
        val service = CNIabService(activity)
        val answers = mutableListOf<Boolean>()
        service.connect { answers += it }
        service.checkLicense { answers += it }
        // The list is checked without idling the looper, so both answers came back on the calling
        // thread, and both are false.
        assertEquals(listOf(false, false), answers)
        assertTrue(shadowOf(activity.application).boundServiceConnections.isEmpty())
    }

    @Test
    fun checkLicenseCallbackIsTrueOnlyForLicensedCode() {
        val answers = mutableListOf<Boolean>()
        CheckLicenseCallback { answers += it }.run {
            // LICENSED is 0, so 0 maps to true and 1 to false.
            onResult(CheckLicenseCallback.LICENSED)
            onResult(CheckLicenseCallback.LICENSED + 1)
        }
        assertEquals(listOf(true, false), answers)
    }

    @Test
    fun openTapTapStartsDeepLinkInInstalledEdition() {
        installTapTap(activity, "com.taptap.pad", "Pad")
        CNIabService(activity).openTapTap()
        val intent = shadowOf(activity).nextStartedActivity
        // The deep link carries the host app's own package as identifier and is pinned to the
        // installed edition.
        assertEquals(Uri.parse("taptap://taptap.com/app?identifier=${activity.packageName}&license=yes"), intent.data)
        assertEquals("com.taptap.pad", intent.`package`)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.flags)
    }

    @Test
    fun openTapTapFallsBackToWebPageWhenNoEditionTakesTheLink() {
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.taptap.com/mobile"))
        shadowOf(activity.packageManager).addResolveInfoForIntent(web, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" }
        })
        // Makes startActivity throw when nothing resolves an intent. The deep link then fails,
        // since no edition is installed, and only the browser resolve info lets the web intent
        // through.
        shadowOf(activity.application).checkActivities(true)
        CNIabService(activity).openTapTap()
        // filterEquals compares action, data, type, class, package and categories, not extras or
        // flags.
        assertTrue(web.filterEquals(shadowOf(activity).nextStartedActivity))
    }

    @Test
    fun destroyRunsOnMainThread() {
        val job = CNIabService(activity).destroy()
        // Robolectric's main looper holds posted work until idle() runs, so the job is still
        // pending here.
        assertFalse(job.isCompleted)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(job.isCompleted)
    }
}
