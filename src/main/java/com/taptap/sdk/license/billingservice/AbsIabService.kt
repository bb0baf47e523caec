/*
 * Binds to the billing service of the store package named by the subclass and asks it whether the
 * current app is licensed. The constructor looks that package up once, recording its icon, an
 * optional label from metadata, whether it is installed, and whether its first signing certificate
 * matches IAB_SHA1_CERT. connect must deliver true before checkLicense can do anything, because
 * checkLicense reports false while no service binder is held. destroy unbinds on the main thread
 * and clears both the connection and the binder, so a later connect binds afresh.
 */
package com.taptap.sdk.license.billingservice

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.IBinder
import android.text.TextUtils
import com.play.taptap.service.IInAppBillingService
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapSdkException
import com.taptap.sdk.license.extensions.byte2HexFormatted
import com.taptap.sdk.license.extensions.runOnMain
import kotlinx.coroutines.Job
import java.io.ByteArrayInputStream
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateEncodingException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate

/**
 * desc: TapTap iab service abstract class.
 */
internal abstract class AbsIabService(protected val activity: Activity?) {
    /**
     * Null when activity is null, which makes the lookup in init yield null and leaves
     * hasInstalled false.
     */
    private var packageManager: PackageManager? = activity?.packageManager
    private var billingService: IInAppBillingService? = null
    private var connection: ServiceConnection? = null
    /**
     * Set once in init; connect refuses to bind while this is false.
     */
    private var signatureVerified: Boolean = false
    var drawable: Drawable? = null
    var label: String? = null
    var hasInstalled: Boolean = false

    init {
        runCatching {
            // API 28 and above read signers through GET_SIGNING_CERTIFICATES; older releases fall
            // back to GET_SIGNATURES.
            val info = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageManager?.getPackageInfo(packageName, PackageManager.GET_META_DATA or PackageManager.GET_SIGNING_CERTIFICATES)
            } else {
                packageManager?.getPackageInfo(packageName, PackageManager.GET_META_DATA or PackageManager.GET_SIGNATURES)
            }
            // A missing package makes getPackageInfo throw, which onFailure handles; this branch
            // covers only a null package manager.
            info ?: run {
                hasInstalled = false
                return@runCatching
            }

            info.applicationInfo?.run {
                drawable = loadIcon(packageManager)
                metaData?.apply {
                    if (containsKey(SDK_LABEL)) {
                        label = getCharSequence(SDK_LABEL).toString()
                    }
                }
            }
            // A signature mismatch is only logged here, so hasInstalled still becomes true below.
            signatureVerified = signatureRight(info)
            if (!signatureVerified) {
                TapLogger.loge("IabServiceError", "$packageName sign error !")
            }

            hasInstalled = true
        }.onFailure {
            hasInstalled = false
            it.printStackTrace()
        }
    }

    /**
     * Parses the first signer as an X.509 certificate, takes SHA-1 over its whole DER encoding,
     * formats it as hex and compares it with IAB_SHA1_CERT. Any parsing or digest failure, and a
     * missing or empty signer list, returns false.
     */
    private fun signatureRight(info: PackageInfo): Boolean {
        val signs = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            info.signingInfo?.apkContentsSigners
        } else {
            info.signatures
        } ?: return false
        if (signs.isNotEmpty()) {
            val signature = signs[0]
            val byteArrayInputStream = ByteArrayInputStream(signature.toByteArray())
            val certificateFactory: CertificateFactory = try {
                CertificateFactory.getInstance("X.509")
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }
            val x509Cert: X509Certificate = try {
                certificateFactory.generateCertificate(byteArrayInputStream) as X509Certificate
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }
            val sha1:String? = try {
                val sha = MessageDigest.getInstance("SHA1")
                val publicKey: ByteArray = sha.digest(x509Cert.encoded)
                byte2HexFormatted(publicKey)
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
                return false
            } catch (e: CertificateEncodingException) {
                e.printStackTrace()
                return false
            }
            if (TextUtils.isEmpty(sha1)) {
                return false
            }
            // The trim drops leading and trailing spaces and control characters before the exact
            // string comparison.
            if (TextUtils.equals(sha1!!.trim { it <= ' ' }, IAB_SHA1_CERT)) {
                return true
            }
        }
        return false
    }

    /**
     * 前台进行绑定 billing service
     */
    fun connect(callback: TapTapCallback<Boolean>) {
        // An existing binding is reused and reported as success without binding again.
        if (connection != null && billingService != null) {
            callback.onSuccess(true)
            return
        }
        if (!signatureVerified) {
            TapLogger.logi("TapLicense", "billingService connect failed: signature mismatch")
            callback.onSuccess(false)
            return
        }
        // The same callback is kept by this connection, so a later disconnect calls it again with
        // false after an earlier true.
        connection = object : ServiceConnection {
            override fun onServiceDisconnected(name: ComponentName?) {
                TapLogger.logi("TapLicense", "billingService disconnected: name=$name")
                billingService = null
                callback.onSuccess(false)
            }

            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                TapLogger.logi("TapLicense", "billingService connected: name=$name, service=$service")
                billingService = IInAppBillingService.Stub.asInterface(service)
                callback.onSuccess(true)
            }
        }
        val intent = Intent()
        intent.component = ComponentName(packageName, TAP_IN_APP_BILLING_SERVICE_CLASS)
        runCatching {
            // connection was assigned just above, so the result depends on bindService; a false
            // return discards the connection and reports false at once.
            if (!(connection?.let { activity?.bindService(intent, it, Context.BIND_AUTO_CREATE) == true } ?: true)) {
                TapLogger.logi("TapLicense", "billingService connect failed: bind fail")
                connection = null
                callback.onSuccess(false)
            }
        }.onFailure {
            // Any exception thrown while binding, for example by bindService, is rethrown as
            // TapSdkException naming the package.
            throw TapSdkException("billingService connect failed, $packageName")
        }
    }

    /** 检查 TapTap 中的验证信息 */
    fun checkLicense(callback: TapTapCallback<Boolean>) {
        if (billingService == null) {
            callback.onSuccess(false)
            return
        }
        TapLogger.logi("TapLicense", "start checkLicense")
        // The result arrives asynchronously through CheckLicenseCallback, which wraps the caller's
        // callback.
        billingService?.isAppLicensed(3, activity?.packageName, 0, CheckLicenseCallback(callback))
    }

    /**
     * Unbinding runs through runOnMain, and the returned Job lets callers wait for it; nothing
     * happens when no connection is held.
     */
    fun destroy(): Job = runOnMain {
        connection?.let {
            activity?.unbindService(it)
            connection = null
            billingService = null
        }
    }

    abstract fun openTapTap()
    abstract val packageName: String

    companion object {
        /**
         * Class name of the service component bound inside packageName.
         */
        const val TAP_IN_APP_BILLING_SERVICE_CLASS = "com.play.taptap.service.InAppBillingService"
        const val IAB_SHA1_CERT = "A9:99:C3:23:96:07:DC:BC:9C:7A:2B:49:52:4B:27:BA:14:BA:21:D5"
        const val SDK_LABEL = "taptap_sdk_label"
    }
}
