// Stand-in for the SDK's open-log service. The open-log server can't be had here, so
// LogcatOpenLogService, the one registered in META-INF/services, writes each business log
// it is given to Android's log instead of sending it.
package com.taptap.sdk.common.services

import android.util.Log
import com.taptap.sdk.kit.internal.openlog.ITapOpenlog

interface OpenLogService {
    fun createOpenlog(name: String): ITapOpenlog?
}

class LogcatOpenLogService : OpenLogService {
    override fun createOpenlog(name: String): ITapOpenlog = object : ITapOpenlog {
        override fun reportBusinessLog(action: String, params: Map<String, String>) {
            Log.i("TapOpenlog", "module=$name, action=$action, params=$params")
        }
    }
}
