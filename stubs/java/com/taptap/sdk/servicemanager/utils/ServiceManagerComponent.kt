// Stand-in for the SDK's service manager: resolves a service on first use through
// java.util.ServiceLoader and its META-INF/services entries.
package com.taptap.sdk.servicemanager.utils

import java.util.ServiceLoader

object ServiceManagerComponent {
    inline fun <reified T : Any> inject(): Lazy<T> = lazy { ServiceLoader.load(T::class.java).first() }
}
