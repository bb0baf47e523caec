package com.taptap.sdk.license.billingservice

import com.play.taptap.service.ICheckLicenseCallback
import com.taptap.sdk.kit.internal.callback.TapTapCallback

/** Hands TapTap's answer to isAppLicensed on to [callback]: true only for [LICENSED]. */
internal class CheckLicenseCallback(private val callback: TapTapCallback<Boolean>) : ICheckLicenseCallback.Stub() {
    override fun onResult(code: Int) {
        callback.onSuccess(code == LICENSED)
    }

    companion object {
        const val LICENSED = 0
    }
}
