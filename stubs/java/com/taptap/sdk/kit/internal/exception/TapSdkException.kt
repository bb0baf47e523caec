// Stand-in for the SDK kit's exception.
package com.taptap.sdk.kit.internal.exception

class TapSdkException(message: String) : Exception(message)
