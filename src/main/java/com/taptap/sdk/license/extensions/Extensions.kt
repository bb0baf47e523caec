package com.taptap.sdk.license.extensions

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Upper-case hex pairs joined by ':', the form of AbsIabService.IAB_SHA1_CERT. */
internal fun byte2HexFormatted(bytes: ByteArray): String = bytes.joinToString(":") { "%02X".format(it) }

/** Runs [block] on Android's main thread. */
internal fun runOnMain(block: () -> Unit): Job = CoroutineScope(Dispatchers.Main).launch { block() }
