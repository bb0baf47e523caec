/*
 * Checks the exact lines the open-log reporter writes under the tag "TapOpenlog". Each line holds
 * module TapLicense, the action, and an args entry holding a JSON object whose keys keep their
 * insertion order.
 */
package com.taptap.sdk.license.internal

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class LicenseTrackerTest {
    /**
     * Only the message text is compared, not level or tag.
     */
    private fun reported() = ShadowLog.getLogsForTag("TapOpenlog").map { it.msg }

    @Test
    fun initReportsOnlyFuncName() {
        LicenseTracker.trackInit()
        // init sends only func_name, with no session_id.
        assertEquals(listOf("""module=TapLicense, action=init, params={args={"func_name":"init"}}"""), reported())
    }

    @Test
    fun successReportsItsActionWithSessionId() {
        LicenseTracker.trackSuccess("checkLicense", "s1")
        assertEquals(
            listOf("""module=TapLicense, action=success, params={args={"func_name":"checkLicense","session_id":"s1"}}"""),
            reported()
        )
    }

    @Test
    fun failLetsParamsOverrideNamesAndExplicitErrorOverrideParams() {
        val params = mapOf("func_name" to "fromParams", "error_code" to "9", "error_msg" to "fromParams")
        // Here func_name comes from params over the passed name, and the explicit 7 and "explicit"
        // beat params' "9" and "fromParams".
        LicenseTracker.trackFail("checkLicense", "s1", params, errorCode = 7, errorMessage = "explicit")
        // Without explicit error values, params' error_code "9" and error_msg "fromParams" stay.
        LicenseTracker.trackFail("checkLicense", "s1", params)
        assertEquals(
            listOf(
                """module=TapLicense, action=fail, params={args={"func_name":"fromParams","session_id":"s1","error_code":"7","error_msg":"explicit"}}""",
                """module=TapLicense, action=fail, params={args={"func_name":"fromParams","session_id":"s1","error_code":"9","error_msg":"fromParams"}}""",
            ),
            reported()
        )
    }
}
