package com.evvorio.app.data

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * 用户消息 API 封装 — 收件箱拉取、已读、删除
 *
 * 与后台 Inbox 接口对接（/api/v1/messages）。
 * 请求同步执行，回调在调用线程中执行。
 */
object UserMessageApiService {

    private val gson = Gson()
    private val EMPTY_BODY = "".toRequestBody("application/json; charset=utf-8".toMediaType())
    private const val TAG = "UserMsg"

    /**
     * 拉取收件箱消息列表
     *
     * @param page  页码
     * @param size  每页数量
     * @param callback 结果回调（失败返回 null）
     */
    fun getMyMessages(page: Int, size: Int, callback: (UserMessagePage?) -> Unit) {
        AppLogger.d("[$TAG] getMyMessages → page=$page, size=$size")
        val request = Request.Builder()
            .url("${getBaseUrl()}/my?page=$page&size=$size")
            .get()
            .build()

        try {
            NetworkClient.client.newCall(request).execute().use { response ->
                val bodyStr = response.body?.string()
                if (response.isSuccessful && bodyStr != null) {
                    val type = object : TypeToken<ApiResponse<UserMessagePage>>() {}.type
                    val resp: ApiResponse<UserMessagePage> = gson.fromJson(bodyStr, type)
                    if (resp.code == null || resp.code == 200) {
                        AppLogger.d("[$TAG] getMyMessages ✓ count=${resp.data?.content?.size ?: 0}")
                        callback(resp.data)
                    } else {
                        AppLogger.e("[$TAG] getMyMessages ✗ business error: code=${resp.code}, msg=${resp.message}")
                        callback(null)
                    }
                } else {
                    AppLogger.e("[$TAG] getMyMessages ✗ HTTP ${response.code}")
                    callback(null)
                }
            }
        } catch (e: Exception) {
            AppLogger.e("[$TAG] getMyMessages ✗ exception", e)
            callback(null)
        }
    }

    /**
     * 获取未读消息数
     *
     * @param callback 结果回调: Int（未读数，失败返回0）
     */
    fun getUnreadCount(callback: (Int) -> Unit) {
        AppLogger.d("[$TAG] getUnreadCount →")
        val request = Request.Builder()
            .url("${getBaseUrl()}/my/unread/count")
            .get()
            .build()

        try {
            NetworkClient.client.newCall(request).execute().use { response ->
                val bodyStr = response.body?.string()
                if (response.isSuccessful && bodyStr != null) {
                    val type = object : TypeToken<ApiResponse<Map<String, Long>>>() {}.type
                    val resp: ApiResponse<Map<String, Long>> = gson.fromJson(bodyStr, type)
                    if (resp.code == null || resp.code == 200) {
                        val count = (resp.data?.get("count") ?: 0L).toInt()
                        AppLogger.d("[$TAG] getUnreadCount ✓ count=$count")
                        callback(count)
                    } else {
                        AppLogger.e("[$TAG] getUnreadCount ✗ business error: code=${resp.code}")
                        callback(0)
                    }
                } else {
                    AppLogger.e("[$TAG] getUnreadCount ✗ HTTP ${response.code}")
                    callback(0)
                }
            }
        } catch (e: Exception) {
            AppLogger.e("[$TAG] getUnreadCount ✗ exception", e)
            callback(0)
        }
    }

    /**
     * 标记单条消息为已读
     *
     * @param messageId 消息ID
     * @param callback  结果回调: Boolean（true=成功）
     */
    fun markAsRead(messageId: Long, callback: (Boolean) -> Unit = {}) {
        AppLogger.d("[$TAG] markAsRead → id=$messageId")
        val request = Request.Builder()
            .url("${getBaseUrl()}/my/$messageId/read")
            .post(EMPTY_BODY)
            .build()
        executeSyncRequest(request, "markAsRead", callback)
    }

    /**
     * 全部标记为已读
     *
     * @param callback 结果回调: Boolean（true=成功）
     */
    fun markAllAsRead(callback: (Boolean) -> Unit) {
        AppLogger.d("[$TAG] markAllAsRead →")
        val request = Request.Builder()
            .url("${getBaseUrl()}/my/read-all")
            .post(EMPTY_BODY)
            .build()
        executeSyncRequest(request, "markAllAsRead", callback)
    }

    /**
     * 删除一条消息
     *
     * @param messageId 消息ID
     * @param callback  结果回调: Boolean（true=成功）
     */
    fun deleteMessage(messageId: Long, callback: (Boolean) -> Unit) {
        AppLogger.d("[$TAG] deleteMessage → id=$messageId")
        val request = Request.Builder()
            .url("${getBaseUrl()}/my/$messageId")
            .delete()
            .build()
        executeSyncRequest(request, "deleteMessage", callback)
    }

    // ==================== 内部工具 ====================

    /**
     * 执行同步请求并回调 success/fail（Boolean 变体）
     */
    private fun executeSyncRequest(
        request: okhttp3.Request,
        methodName: String,
        callback: (Boolean) -> Unit
    ) {
        try {
            NetworkClient.client.newCall(request).execute().use { response ->
                val bodyStr = response.body?.string()
                if (response.isSuccessful) {
                    // 尝试解析业务错误码
                    val businessCode = try {
                        val resp = gson.fromJson(bodyStr, ApiResponse::class.java)
                        resp?.code
                    } catch (_: Exception) { null }
                    if (businessCode == null || businessCode == 200) {
                        AppLogger.d("[$TAG] $methodName ✓ HTTP ${response.code}")
                        callback(true)
                    } else {
                        AppLogger.e("[$TAG] $methodName ✗ business error: code=$businessCode")
                        callback(false)
                    }
                } else {
                    AppLogger.e("[$TAG] $methodName ✗ HTTP ${response.code}")
                    callback(false)
                }
            }
        } catch (e: Exception) {
            AppLogger.e("[$TAG] $methodName ✗ exception", e)
            callback(false)
        }
    }

    /** 用户消息 API 基础路径 */
    private fun getBaseUrl(): String {
        return "${AppConfig.API_BASE_URL}/api/v1/messages"
    }
}
