/*
 * Builds fake TapTap installs for Robolectric. foreignCertificate makes a throwaway RSA key and a
 * self-signed X.509 v1 certificate from it. installTapTap registers a PackageInfo whose
 * application meta-data holds the label under AbsIabService.SDK_LABEL and whose signing info holds
 * the chosen certificate.
 */
package com.taptap.sdk.license.billingservice

import android.app.Activity
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.os.Bundle
import org.bouncycastle.x509.X509V1CertificateGenerator
import org.robolectric.Shadows.shadowOf
import java.math.BigInteger
import java.security.KeyPairGenerator
import java.util.Date
import javax.security.auth.x500.X500Principal

/** A self-signed certificate made on the spot: any signer but TapTap's. */
@Suppress("DEPRECATION")
internal fun foreignCertificate(): Signature {
    // A new key pair on every call, so each default signer differs from every other.
    val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.genKeyPair()
    val cert = X509V1CertificateGenerator().apply {
        setSerialNumber(BigInteger.ONE)
        // Issuer and subject are the same name and the certificate is signed with its own private
        // key, which makes it self-signed.
        setIssuerDN(X500Principal("CN=Other"))
        setSubjectDN(X500Principal("CN=Other"))
        setNotBefore(Date(0))
        setNotAfter(Date(4_000_000_000_000))
        setPublicKey(keys.public)
        setSignatureAlgorithm("SHA256withRSA")
    }.generate(keys.private)
    // The Signature wraps the DER-encoded certificate bytes.
    return Signature(cert.encoded)
}

/** Installs a TapTap edition into Robolectric's package manager, signed by [signer]. */
internal fun installTapTap(activity: Activity, pkg: String, label: String, signer: Signature = foreignCertificate()) {
    shadowOf(activity.packageManager).installPackage(PackageInfo().apply {
        packageName = pkg
        applicationInfo = ApplicationInfo().apply {
            packageName = pkg
            // The tests read this value back as CNIabService.label.
            metaData = Bundle().apply { putString(AbsIabService.SDK_LABEL, label) }
        }
        // The signatures are set through the Robolectric shadow of SigningInfo.
        signingInfo = SigningInfo().also { shadowOf(it).setSignatures(arrayOf(signer)) }
    })
}
