/*
 * Calls a push-messaging REST backend under the /api/v1/push path for device registration,
 * heartbeats, delivery reports, preferences and a message inbox. Each public method builds an
 * OkHttp Request and runs it with a blocking execute() on NetworkClient.client, so the calling
 * thread waits, and the callback runs on that same thread before the method returns. Operations
 * that only report success go through executeSyncRequest, which yields a Boolean. Data-returning
 * methods repeat the same steps inline: check the HTTP status, parse with Gson into ApiResponse of
 * a typed payload, check the business code, then pass the data on. Exceptions are caught and
 * logged, and the callback gets null, false or 0 instead.
 */
package com.evvorio.app.data

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.net.URLEncoder
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Push 消息服务 API 客户端
 *
 * 基于 OkHttp + Gson，复用 App 现有的 NetworkClient 单例。
 */
object PushApiService {

    /**
     * Declared, but every log call in this object writes the "[Push]" prefix literally instead of
     * using it.
     */
    private const val TAG = "Push"

    /**
     * As a function, it reads AppConfig.API_BASE_URL again on every request instead of once when
     * the object is initialised.
     */
    private fun baseUrl(): String = "${AppConfig.API_BASE_URL}/api/v1/push"
    /**
     * One Gson instance is shared by every method, both to serialise request bodies and to parse
     * responses.
     */
    private val gson = Gson()

    /**
     * Content type attached to every request body here, including the empty bodies sent with POST
     * and PUT calls that carry no data.
     */
    private val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()

    // 空 body
    private val EMPTY_BODY = "".toRequestBody(JSON_MEDIA_TYPE)

    /**
     * Form-encodes query values so characters such as "&", "=" or "+" in a device token can't
     * split or corrupt the query string; a space becomes "+".
     */
    private fun urlEncode(value: String): String = URLEncoder.encode(value, "UTF-8")

    // ============================================================
    // 1. 设备管理（3 个接口）
    // ============================================================

    /**
     * 1.1 注册设备
     * POST /devices/register
     */
    fun registerDevice(
        deviceToken: String,
        deviceModel: String,
        appVersion: String,
        callback: (Boolean) -> Unit
    ) {
        // Only the first 16 characters of the token are logged; take(16) returns the whole token
        // if it is shorter.
        AppLogger.d("[Push] registerDevice → token=${deviceToken.take(16)}..., model=$deviceModel, ver=$appVersion")
        // The platform is always sent as the fixed value "ANDROID"; the other fields come straight
        // from the arguments.
        val body = gson.toJson(
            DeviceRegisterRequest(
                deviceToken = deviceToken,
                platform = "ANDROID",
                deviceModel = deviceModel,
                appVersion = appVersion
            )
        )
        val request = Request.Builder()
            .url(baseUrl() + "/devices/register")
            .post(body.toRequestBody(JSON_MEDIA_TYPE))
            .build()
        // Success is judged by executeSyncRequest from the HTTP status and any business code in
        // the reply.
        executeSyncRequest(request, "registerDevice", callback)
    }

    /**
     * 1.2 注销设备
     * DELETE /devices/unregister?deviceToken={deviceToken}
     */
    fun unregisterDevice(
        deviceToken: String,
        callback: (Boolean) -> Unit
    ) {
        AppLogger.d("[Push] unregisterDevice → token=${deviceToken.take(16)}...")
        // The token travels as an encoded query parameter because the DELETE request carries no
        // body.
        val request = Request.Builder()
            .url(baseUrl() + "/devices/unregister?deviceToken=${urlEncode(deviceToken)}")
            .delete()
            .build()
        executeSyncRequest(request, "unregisterDevice", callback)
    }

    /**
     * 1.3 设备健康检查
     * POST /devices/heartbeat?deviceToken={deviceToken}
     */
    fun heartbeat(
        deviceToken: String,
        callback: (Boolean) -> Unit
    ) {
        AppLogger.d("[Push] heartbeat → token=${deviceToken.take(16)}...")
        // OkHttp's post() requires a body, so the shared empty JSON body is sent and the token
        // goes in the query.
        val request = Request.Builder()
            .url(baseUrl() + "/devices/heartbeat?deviceToken=${urlEncode(deviceToken)}")
            .post(EMPTY_BODY)
            .build()
        executeSyncRequest(request, "heartbeat", callback)
    }

    // ============================================================
    // 2. 消息统计（1 个接口）
    // ============================================================

    /**
     * 2.1 上报消息已送达
     * POST /messages/{id}/delivered
     */
    fun reportDelivered(
        messageId: Long,
        callback: (Boolean) -> Unit = {}
    ) {
        // The default no-op callback lets callers fire the report and ignore the outcome, but the
        // call still blocks until the response arrives.
        AppLogger.d("[Push] reportDelivered → id=$messageId")
        val request = Request.Builder()
            .url(baseUrl() + "/messages/$messageId/delivered")
            .post(EMPTY_BODY)
            .build()
        executeSyncRequest(request, "reportDelivered", callback)
    }

    // ============================================================
    // 3. 设备列表（1 个接口）
    // ============================================================

    /**
     * 获取设备列表（设备管理页面）
     * GET /devices/list
     */
    fun getDevices(callback: (List<PushDevice>?) -> Unit) {
        // Unlike the Boolean operations, the read methods do not use executeSyncRequest, because
        // each needs its own typed parse.
        AppLogger.d("[Push] getDevices →")
        val request = Request.Builder()
            .url(baseUrl() + "/devices/list")
            .get()
            .build()

        try {
            // use() closes the response once the block exits, including through the early returns
            // below.
            NetworkClient.client.newCall(request).execute().use { response ->
                val bodyStr = response.body?.string()

                // isSuccessful covers HTTP 200 to 299; a reply outside that range, or one with no
                // body, yields null without parsing anything.
                if (!response.isSuccessful || bodyStr == null) {
                    AppLogger.e("[Push] getDevices ✗ HTTP ${response.code}")
                    callback(null)
                    return
                }

                // The anonymous TypeToken subclass keeps the full generic type at runtime; with a
                // raw class, Gson would build the list elements as maps instead of PushDevice
                // objects.
                val type = object : TypeToken<ApiResponse<List<PushDevice>>>() {}.type
                val result: ApiResponse<List<PushDevice>> = gson.fromJson(bodyStr, type)

                val bizCode = result.code
                // A reply with no code field counts as success; only an explicit code other than
                // 200 fails. For example, HTTP 200 carrying code 401 still gives null.
                if (bizCode != null && bizCode != 200) {
                    AppLogger.e("[Push] getDevices ✗ business error: code=$bizCode, msg=${result.message}")
                    callback(null)
                    return
                }

                AppLogger.d("[Push] getDevices ✓ count=${result.data?.size ?: 0}")
                // data can be null even on success, so callers receive null both for a failure and
                // for a missing payload.
                callback(result.data)
            }
        } catch (e: Exception) {
            // This also catches I/O failures and malformed JSON, because parsing happens inside
            // the try.
            AppLogger.e("[Push] getDevices ✗ exception", e)
            callback(null)
        }
    }

    // ============================================================
    // 4. 推送偏好设置（2 个接口）
    // ============================================================

    /**
     * 4.1 获取当前推送偏好
     * GET /preferences
     */
    fun getPreferences(callback: (PushPreferences?) -> Unit) {
        AppLogger.d("[Push] getPreferences →")
        val request = Request.Builder()
            .url(baseUrl() + "/preferences")
            .get()
            .build()

        try {
            NetworkClient.client.newCall(request).execute().use { response ->
                val bodyStr = response.body?.string()

                if (!response.isSuccessful || bodyStr == null) {
                    AppLogger.e("[Push] getPreferences ✗ HTTP ${response.code}")
                    callback(null)
                    return
                }

                // Same sequence as getDevices, with a single PushPreferences object as the
                // payload.
                val type = object : TypeToken<ApiResponse<PushPreferences>>() {}.type
                val result: ApiResponse<PushPreferences> = gson.fromJson(bodyStr, type)

                val bizCode = result.code
                if (bizCode != null && bizCode != 200) {
                    AppLogger.e("[Push] getPreferences ✗ business error: code=$bizCode, msg=${result.message}")
                    callback(null)
                    return
                }

                // Logs only the two switch values; a null data shows up as "null" in the message.
                AppLogger.d("[Push] getPreferences ✓ dailyFortune=${result.data?.dailyFortuneEnabled}, liuchen=${result.data?.liuchenReminderEnabled}")
                callback(result.data)
            }
        } catch (e: Exception) {
            AppLogger.e("[Push] getPreferences ✗ exception", e)
            callback(null)
        }
    }

    /**
     * 4.2 更新推送偏好设置
     * PUT /preferences
     *
     * @param prefs 更新数据
     */
    fun updatePreferences(
        prefs: PushPreferencesUpdate,
        callback: (Boolean) -> Unit
    ) {
        // Logs the whole update object through its toString.
        AppLogger.d("[Push] updatePreferences → $prefs")
        // Gson's default settings leave null fields out, so any field left null in prefs is absent
        // from the PUT body.
        val body = gson.toJson(prefs)
        val request = Request.Builder()
            .url(baseUrl() + "/preferences")
            .put(body.toRequestBody(JSON_MEDIA_TYPE))
            .build()
        executeSyncRequest(request, "updatePreferences", callback)
    }

    // ============================================================
    // 5. 消息列表（6 个接口）
    // ============================================================

    /**
     * 5.1 根据 ID 获取消息详情
     * GET /messages/{id}
     */
    fun getMessageById(
        messageId: Long,
        callback: (PushMessage?) -> Unit
    ) {
        AppLogger.d("[Push] getMessageById → id=$messageId")
        val request = Request.Builder()
            .url(baseUrl() + "/messages/$messageId")
            .get()
            .build()

        try {
            NetworkClient.client.newCall(request).execute().use { response ->
                val bodyStr = response.body?.string()

                if (!response.isSuccessful || bodyStr == null) {
                    AppLogger.e("[Push] getMessageById ✗ HTTP ${response.code}")
                    callback(null)
                    return
                }

                // The TypeToken here carries ApiResponse<PushMessage>, so data is parsed as a
                // single message.
                val type = object : TypeToken<ApiResponse<PushMessage>>() {}.type
                val result: ApiResponse<PushMessage> = gson.fromJson(bodyStr, type)

                val bizCode = result.code
                if (bizCode != null && bizCode != 200) {
                    AppLogger.e("[Push] getMessageById ✗ business error: code=$bizCode, msg=${result.message}")
                    callback(null)
                    return
                }

                AppLogger.d("[Push] getMessageById ✓ title=\"${result.data?.title}\"")
                callback(result.data)
            }
        } catch (e: Exception) {
            AppLogger.e("[Push] getMessageById ✗ exception", e)
            callback(null)
        }
    }

    /**
     * 5.2 分页获取消息列表
     * GET /messages?page={page}&size={size}
     */
    fun getMessages(
        page: Int,
        size: Int,
        callback: (PushMessagePage?) -> Unit
    ) {
        AppLogger.d("[Push] getMessages → page=$page, size=$size")
        // page and size are Ints, so they need no encoding; no range check is made on them here.
        val request = Request.Builder()
            .url(baseUrl() + "/messages?page=$page&size=$size")
            .get()
            .build()

        try {
            NetworkClient.client.newCall(request).execute().use { response ->
                val bodyStr = response.body?.string()

                if (!response.isSuccessful || bodyStr == null) {
                    AppLogger.e("[Push] getMessages ✗ HTTP ${response.code}")
                    callback(null)
                    return
                }

                val type = object : TypeToken<ApiResponse<PushMessagePage>>() {}.type
                val result: ApiResponse<PushMessagePage> = gson.fromJson(bodyStr, type)

                val bizCode = result.code
                if (bizCode != null && bizCode != 200) {
                    AppLogger.e("[Push] getMessages ✗ business error: code=$bizCode, msg=${result.message}")
                    callback(null)
                    return
                }

                // Logs the size of the page's content list and totalElements, each falling back to
                // 0 when absent.
                AppLogger.d("[Push] getMessages ✓ count=${result.data?.content?.size ?: 0}, total=${result.data?.totalElements ?: 0}")
                callback(result.data)
            }
        } catch (e: Exception) {
            AppLogger.e("[Push] getMessages ✗ exception", e)
            callback(null)
        }
    }

    /**
     * 5.3 获取未读消息数量
     * GET /messages/unread-count
     *
     * @param callback 返回未读数量 Int，失败返回 0
     */
    fun getUnreadCount(callback: (Int) -> Unit) {
        AppLogger.d("[Push] getUnreadCount →")
        val request = Request.Builder()
            .url(baseUrl() + "/messages/unread-count")
            .get()
            .build()

        try {
            NetworkClient.client.newCall(request).execute().use { response ->
                val bodyStr = response.body?.string()

                // Every failure path in this method reports 0, so a failure looks the same to the
                // caller as an empty inbox.
                if (!response.isSuccessful || bodyStr == null) {
                    AppLogger.e("[Push] getUnreadCount ✗ HTTP ${response.code}")
                    callback(0)
                    return
                }

                val type = object : TypeToken<ApiResponse<UnreadCountResponse>>() {}.type
                val result: ApiResponse<UnreadCountResponse> = gson.fromJson(bodyStr, type)

                val bizCode = result.code
                if (bizCode != null && bizCode != 200) {
                    AppLogger.e("[Push] getUnreadCount ✗ business error: code=$bizCode, msg=${result.message}")
                    callback(0)
                    return
                }

                // A successful reply with no data or no unreadCount also becomes 0.
                val count = result.data?.unreadCount ?: 0
                AppLogger.d("[Push] getUnreadCount ✓ count=$count")
                callback(count)
            }
        } catch (e: Exception) {
            AppLogger.e("[Push] getUnreadCount ✗ exception", e)
            callback(0)
        }
    }

    /**
     * 5.4 标记单条消息已读
     * PUT /messages/{id}/read
     */
    fun markAsRead(
        messageId: Long,
        callback: (Boolean) -> Unit
    ) {
        AppLogger.d("[Push] markAsRead → id=$messageId")
        // Builds a fresh empty JSON body for the PUT instead of the shared EMPTY_BODY; both send
        // zero bytes.
        val request = Request.Builder()
            .url(baseUrl() + "/messages/$messageId/read")
            .put("".toRequestBody(JSON_MEDIA_TYPE))
            .build()
        executeSyncRequest(request, "markAsRead", callback)
    }

    /**
     * 5.5 全部标记已读
     * PUT /messages/read-all
     */
    fun markAllAsRead(callback: (Boolean) -> Unit) {
        AppLogger.d("[Push] markAllAsRead →")
        // PUT with an empty body; the server applies read-all to whatever scope it derives from
        // the request itself.
        val request = Request.Builder()
            .url(baseUrl() + "/messages/read-all")
            .put("".toRequestBody(JSON_MEDIA_TYPE))
            .build()
        executeSyncRequest(request, "markAllAsRead", callback)
    }

    /**
     * 5.6 删除消息
     * DELETE /messages/{id}
     */
    fun deleteMessage(
        messageId: Long,
        callback: (Boolean) -> Unit
    ) {
        AppLogger.d("[Push] deleteMessage → id=$messageId")
        // The message id is placed in the path; a Long needs no encoding.
        val request = Request.Builder()
            .url(baseUrl() + "/messages/$messageId")
            .delete()
            .build()
        executeSyncRequest(request, "deleteMessage", callback)
    }

    // ============================================================
    // 内部工具
    // ============================================================

    /**
     * 执行同步请求
     * 对于只关心成功/失败的简单操作（注册、注销、已读、删除等）使用此方法。
     */
    private fun executeSyncRequest(
        request: Request,
        methodName: String,
        callback: (Boolean) -> Unit
    ) {
        try {
            // The body is read before the status check, so it is consumed on failure too.
            NetworkClient.client.newCall(request).execute().use { response ->
                val bodyStr = response.body?.string()

                // Unlike the data methods, a null or empty body does not fail here; only the HTTP
                // status is checked at this step.
                if (!response.isSuccessful) {
                    AppLogger.e("[Push] $methodName ✗ HTTP ${response.code}")
                    callback(false)
                    return
                }

                // 对于有 ApiResponse 业务码的接口，检查业务码
                val bizCode = try {
                    // Parses into the raw ApiResponse class and reads only code. A null or empty
                    // body makes fromJson return null, and non-JSON text ends in the catch, so
                    // both leave bizCode null.
                    gson.fromJson(bodyStr, ApiResponse::class.java)?.code
                } catch (e: Exception) {
                    // 忽略解析错误
                    null
                }

                // A null bizCode passes this check, so an HTTP 204 with no body, or a plain-text
                // 200 reply, reports true.
                if (bizCode != null && bizCode != 200) {
                    AppLogger.e("[Push] $methodName ✗ business error: code=$bizCode")
                    callback(false)
                    return
                }

                AppLogger.d("[Push] $methodName ✓ HTTP ${response.code}")
                callback(true)
            }
        } catch (e: Exception) {
            // Network failures and timeouts from execute() arrive here and are reported as false,
            // the same as an HTTP or business error.
            AppLogger.e("[Push] $methodName ✗ exception", e)
            callback(false)
        }
    }
}
