/*
 * Reports license-flow events (init, start, cancel, success, fail) as business logs through an
 * openlog created under the name "TapLicense". Each track method builds a string map that holds
 * func_name and, for every method except init, session_id plus the caller's params. It serializes
 * that map to JSON and sends it under the single key "args". If serialization fails, a placeholder
 * text is sent in its place. The log service is injected lazily, so nothing is resolved until the
 * first report.
 */
package com.taptap.sdk.license.internal

import com.taptap.sdk.common.services.OpenLogService
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.kit.internal.openlog.ITapOpenlog
import com.taptap.sdk.servicemanager.utils.ServiceManagerComponent
import kotlinx.serialization.encodeToString

/**
 * TapLicense 全链路埋点工具类
 *
 * 支持 init/start/cancel/success/fail 全链路
 */
internal object LicenseTracker {
    // IOC 懒加载
    internal val openLogService: OpenLogService by ServiceManagerComponent.inject()

    /**
     * Created once, on first use; if creation returns null, every report after that is only
     * written to the local log.
     */
    private val loggerHelper: ITapOpenlog? by lazy { openLogService.createOpenlog("TapLicense") }

    /**
     * 初始化埋点
     */
    internal fun trackInit() {
        val method = mutableMapOf<String, String>().apply {
            put("func_name", "init")
        }
        reportBizLog("init", mapOf("args" to (method.toJsonString() ?: "json convert error")))
    }

    /**
     * 开始授权埋点
     */
    internal fun trackStart(funcName: String, sessionId: String, params: Map<String, String> = emptyMap()) {
        val method = mutableMapOf<String, String>().apply {
            put("func_name", funcName)
            put("session_id", sessionId)
            // putAll runs after func_name and session_id are set, so a params entry with either
            // key replaces them.
            putAll(params)
        }
        reportBizLog("start", mapOf("args" to (method.toJsonString() ?: "json convert error")))
    }

    /**
     * 取消授权埋点
     */
    internal fun trackCancel(funcName: String, sessionId: String, params: Map<String, String> = emptyMap()) {
        val method = mutableMapOf<String, String>().apply {
            put("func_name", funcName)
            put("session_id", sessionId)
            putAll(params)
        }
        reportBizLog("cancel", mapOf("args" to (method.toJsonString() ?: "json convert error")))
    }

    /**
     * 授权成功埋点
     */
    internal fun trackSuccess(funcName: String, sessionId: String, params: Map<String, String> = emptyMap()) {
        val method = mutableMapOf<String, String>().apply {
            put("func_name", funcName)
            put("session_id", sessionId)
            putAll(params)
        }
        reportBizLog("success", mapOf("args" to (method.toJsonString() ?: "json convert error")))
    }

    /**
     * 授权失败埋点
     */
    internal fun trackFail(funcName: String, sessionId: String, params: Map<String, String> = emptyMap(), errorCode: Int? = null, errorMessage: String? = null) {
        val method = mutableMapOf<String, String>().apply {
            put("func_name", funcName)
            put("session_id", sessionId)
            putAll(params)
        }
        // The error fields are added after params, so they override params entries named
        // error_code or error_msg; for example, errorCode 1001 is stored as "1001".
        if (errorCode != null) method["error_code"] = errorCode.toString()
        if (errorMessage != null) method["error_msg"] = errorMessage
        reportBizLog("fail", mapOf("args" to (method.toJsonString() ?: "json convert error")))
    }

    // Serializes the map to JSON, returning null when encoding fails
    private fun Map<String, String>.toJsonString(): String? = try {
        TapJson.json.encodeToString(this)
    } catch (e: Exception) {
        TapLogger.loge("TapJson", throwable = e)
        null
    }

    /**
     * Every event is logged locally first, so it stays visible even when loggerHelper is null and
     * the openlog call is skipped.
     */
    private fun reportBizLog(action: String, paramMap: Map<String, String> = emptyMap()) {
        TapLogger.logi("TapLicense", "reportBizLog: action=$action, params=$paramMap")
        loggerHelper?.reportBusinessLog(action = action, params = paramMap)
    }
}
