/*
 * Turns failures into fixed user-facing messages by layer; each function logs a warning through
 * AppLogger, then returns its constant for display.
 */
package com.evvorio.app.data

/**
 * 错误文案统一管理，分层：网络 / 服务端(HTTP) / 数据解析。
 */
object ErrorCopy {
    const val NETWORK = "网络不畅，请检查网络后重试"
    const val DATA = "数据暂时读不出来，请稍后重试"
    const val SERVER = "服务暂时不可用，请稍后重试"

    /** 连接失败、超时、IO 等网络层 */
    fun network(e: Throwable): String {
        AppLogger.w("网络请求失败", e)
        return NETWORK
    }

    /** 响应解析失败、数据格式错误 */
    fun parse(e: Throwable): String {
        AppLogger.w("响应解析失败", e)
        return DATA
    }

    /** HTTP 非成功状态码 */
    fun http(code: Int): String {
        // The status code reaches only the log; users see the same SERVER text for every code.
        AppLogger.w("请求失败，HTTP $code")
        return SERVER
    }
}
