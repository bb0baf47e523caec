// Stand-in for the SDK kit's result callback.
package com.taptap.sdk.kit.internal.callback

fun interface TapTapCallback<T> {
    fun onSuccess(result: T)
}
