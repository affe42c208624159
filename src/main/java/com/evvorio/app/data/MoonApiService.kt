/*
 * Wraps the backend moon and moon-wish endpoints as blocking OkHttp calls made through the shared
 * NetworkClient.client. Each method follows the same path: it builds a URL, or a JSON body with
 * the shared Gson, then calls execute() on the calling thread. It parses the ApiResponse envelope
 * and passes its data field to the callback before returning. Any non-2xx status, missing body or
 * thrown exception gives the callback null, or an empty list for list endpoints, and exceptions
 * are logged through AppLogger. Because execute() blocks, callers must run these methods off the
 * Android main thread.
 */
package com.evvorio.app.data

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * 月亮属性 API 服务
 * 调用后端月亮属性相关接口
 */
object MoonApiService {

    /**
     * A getter, so AppConfig.API_BASE_URL is read again on every access and a changed base URL
     * applies to the next request; with a base of X this yields X/api/v1/moon.
     */
    private val BASE_URL get() = "${AppConfig.API_BASE_URL}/api/v1/moon"
    /**
     * Also a getter; the wish endpoints live under a separate moon-wish prefix, not under
     * BASE_URL.
     */
    private val WISH_BASE_URL get() = "${AppConfig.API_BASE_URL}/api/v1/moon-wish"

    /**
     * One Gson instance serves every method, both for serialising request bodies and for parsing
     * response envelopes.
     */
    private val gson = Gson()
    /**
     * Content type for the JSON bodies sent by createWish (POST) and openWish (PUT).
     */
    private val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()

    // ==================== 月亮性格接口 ====================

    /**
     * 获取月亮性格详情
     * @param birthDate 出生日期
     * @param date 可选，查询日期
     * @param callback 回调
     */
    fun getPersonality(
        birthDate: String,
        date: String? = null,
        callback: (MoonPersonalityResponse?) -> Unit
    ) {
        // Query values are inserted verbatim with no URL encoding, so they must already be
        // URL-safe; birthDate B and date D give personality?birthDate=B&date=D.
        val urlBuilder = StringBuilder("$BASE_URL/personality?birthDate=$birthDate")
        // birthDate always opens the query string, so the optional date is appended with & rather
        // than ?.
        if (date != null) {
            urlBuilder.append("&date=$date")
        }
        val url = urlBuilder.toString()

        val request = Request.Builder()
            .url(url)
            .get()
            .build()

        try {
            // execute() blocks until the response arrives, and use closes the response even when
            // parsing or the callback throws.
            NetworkClient.client.newCall(request).execute().use { response ->
                val responseBody = response.body?.string()
                // Both a 2xx status and a non-null body are required; error bodies from 4xx or 5xx
                // responses are dropped without being parsed.
                if (response.isSuccessful && responseBody != null) {
                    // The anonymous TypeToken subclass keeps the generic argument at runtime so
                    // Gson can build the data field as MoonPersonalityResponse; a plain class
                    // literal would lose it.
                    val type = object : TypeToken<ApiResponse<MoonPersonalityResponse>>() {}.type
                    val result: ApiResponse<MoonPersonalityResponse> = gson.fromJson(responseBody, type)
                    // If the envelope has no data, the callback receives null, exactly as on a
                    // failed request, so callers cannot tell the two apart.
                    callback(result.data)
                } else {
                    callback(null)
                }
            }
        } catch (e: Exception) {
            // This catch covers network I/O errors, malformed JSON and exceptions thrown by the
            // callback itself; in the last case the callback runs a second time, now with null.
            AppLogger.e("MoonApi getPersonality failed", e)
            callback(null)
        }
    }

    // ==================== 月亮健康接口 ====================

    /**
     * 获取月亮健康详情
     * @param date 可选，查询日期
     * @param callback 回调
     */
    fun getWellness(
        date: String? = null,
        callback: (MoonWellnessResponse?) -> Unit
    ) {
        // Without a date the query string is omitted entirely.
        val url = if (date != null) {
            "$BASE_URL/wellness?date=$date"
        } else {
            "$BASE_URL/wellness"
        }

        val request = Request.Builder()
            .url(url)
            .get()
            .build()

        try {
            NetworkClient.client.newCall(request).execute().use { response ->
                val responseBody = response.body?.string()
                if (response.isSuccessful && responseBody != null) {
                    val type = object : TypeToken<ApiResponse<MoonWellnessResponse>>() {}.type
                    val result: ApiResponse<MoonWellnessResponse> = gson.fromJson(responseBody, type)
                    callback(result.data)
                } else {
                    callback(null)
                }
            }
        } catch (e: Exception) {
            AppLogger.e("MoonApi getWellness failed", e)
            callback(null)
        }
    }

    // ==================== 月相接口 ====================

    /**
     * 获取月相详细信息
     * @param date 可选，查询日期
     * @param callback 回调
     */
    fun getPhaseInfo(
        date: String? = null,
        callback: (MoonPhaseInfoResponse?) -> Unit
    ) {
        // Same optional-date pattern as getWellness, against the phase-info path.
        val url = if (date != null) {
            "$BASE_URL/phase-info?date=$date"
        } else {
            "$BASE_URL/phase-info"
        }

        val request = Request.Builder()
            .url(url)
            .get()
            .build()

        try {
            NetworkClient.client.newCall(request).execute().use { response ->
                val responseBody = response.body?.string()
                if (response.isSuccessful && responseBody != null) {
                    val type = object : TypeToken<ApiResponse<MoonPhaseInfoResponse>>() {}.type
                    val result: ApiResponse<MoonPhaseInfoResponse> = gson.fromJson(responseBody, type)
                    callback(result.data)
                } else {
                    callback(null)
                }
            }
        } catch (e: Exception) {
            AppLogger.e("MoonApi getPhaseInfo failed", e)
            callback(null)
        }
    }

    // ==================== 心愿相关接口 ====================

    /**
     * 创建新月心愿
     * @param request 创建心愿请求
     * @param callback 回调
     */
    fun createWish(
        request: MoonWishCreateRequest,
        callback: (MoonWishResponse?) -> Unit
    ) {
        // Gson turns the request object's fields into JSON keys, so renaming a field in
        // MoonWishCreateRequest changes the body the server receives.
        val jsonBody = gson.toJson(request)
        val requestBody = jsonBody.toRequestBody(JSON_MEDIA_TYPE)

        // The HTTP request gets its own name because the parameter already uses request.
        val httpRequest = Request.Builder()
            .url("$WISH_BASE_URL/create")
            .post(requestBody)
            .build()

        try {
            NetworkClient.client.newCall(httpRequest).execute().use { response ->
                val responseBody = response.body?.string()
                if (response.isSuccessful && responseBody != null) {
                    val type = object : TypeToken<ApiResponse<MoonWishResponse>>() {}.type
                    val result: ApiResponse<MoonWishResponse> = gson.fromJson(responseBody, type)
                    callback(result.data)
                } else {
                    callback(null)
                }
            }
        } catch (e: Exception) {
            AppLogger.e("MoonApi createWish failed", e)
            callback(null)
        }
    }

    /**
     * 获取当前心愿
     * @param callback 回调，失败时返回 null
     */
    fun getCurrentWish(callback: (MoonWishResponse?) -> Unit) {
        // No parameters are sent, only a GET to the current path.
        val request = Request.Builder()
            .url("$WISH_BASE_URL/current")
            .get()
            .build()

        try {
            NetworkClient.client.newCall(request).execute().use { response ->
                val responseBody = response.body?.string()
                if (response.isSuccessful && responseBody != null) {
                    val type = object : TypeToken<ApiResponse<MoonWishResponse>>() {}.type
                    val result: ApiResponse<MoonWishResponse> = gson.fromJson(responseBody, type)
                    callback(result.data)
                } else {
                    callback(null)
                }
            }
        } catch (e: Exception) {
            AppLogger.e("MoonApi getCurrentWish failed", e)
            callback(null)
        }
    }

    /**
     * 获取可开启的心愿列表
     * @param callback 回调
     */
    fun getReadyToOpen(callback: (List<MoonWishResponse>) -> Unit) {
        // Unlike the single-object methods, this callback's type is non-null, so every failure is
        // reported as an empty list.
        val request = Request.Builder()
            .url("$WISH_BASE_URL/ready-to-open")
            .get()
            .build()

        try {
            NetworkClient.client.newCall(request).execute().use { response ->
                val responseBody = response.body?.string()
                if (response.isSuccessful && responseBody != null) {
                    val type = object : TypeToken<ApiResponse<List<MoonWishResponse>>>() {}.type
                    val result: ApiResponse<List<MoonWishResponse>> = gson.fromJson(responseBody, type)
                    // A missing data field also becomes an empty list, so empty means either no
                    // wishes or a failed call.
                    callback(result.data ?: emptyList())
                } else {
                    callback(emptyList())
                }
            }
        } catch (e: Exception) {
            AppLogger.e("MoonApi getReadyToOpen failed", e)
            callback(emptyList())
        }
    }

    /**
     * 开启心愿
     * @param id 心愿ID
     * @param status 开启时提交的状态
     * @param callback 回调
     */
    fun openWish(
        id: Long,
        status: String,
        callback: (MoonWishResponse?) -> Unit
    ) {
        // Only status goes into the body; the id travels in the path, so id 42 gives
        // moon-wish/42/open.
        val openRequest = MoonWishOpenRequest(status)
        val jsonBody = gson.toJson(openRequest)
        val requestBody = jsonBody.toRequestBody(JSON_MEDIA_TYPE)

        // Sent as PUT with the JSON body, unlike createWish, which uses POST.
        val httpRequest = Request.Builder()
            .url("$WISH_BASE_URL/$id/open")
            .put(requestBody)
            .build()

        try {
            NetworkClient.client.newCall(httpRequest).execute().use { response ->
                val responseBody = response.body?.string()
                if (response.isSuccessful && responseBody != null) {
                    val type = object : TypeToken<ApiResponse<MoonWishResponse>>() {}.type
                    val result: ApiResponse<MoonWishResponse> = gson.fromJson(responseBody, type)
                    callback(result.data)
                } else {
                    callback(null)
                }
            }
        } catch (e: Exception) {
            AppLogger.e("MoonApi openWish failed", e)
            callback(null)
        }
    }

    /**
     * 获取心愿历史
     * @param page 页码（默认0）
     * @param size 每页数量
     * @param callback 回调
     */
    fun getWishHistory(
        page: Int = 0,
        size: Int = 10,
        callback: (List<MoonWishResponse>) -> Unit
    ) {
        // Defaults give history?page=0&size=10; page and size are not checked, so negative or zero
        // values go to the server unchanged.
        val request = Request.Builder()
            .url("$WISH_BASE_URL/history?page=$page&size=$size")
            .get()
            .build()

        try {
            NetworkClient.client.newCall(request).execute().use { response ->
                val responseBody = response.body?.string()
                if (response.isSuccessful && responseBody != null) {
                    val type = object : TypeToken<ApiResponse<List<MoonWishResponse>>>() {}.type
                    val result: ApiResponse<List<MoonWishResponse>> = gson.fromJson(responseBody, type)
                    // Same empty-list rule as getReadyToOpen, for both a missing data field and
                    // any failure.
                    callback(result.data ?: emptyList())
                } else {
                    callback(emptyList())
                }
            }
        } catch (e: Exception) {
            AppLogger.e("MoonApi getWishHistory failed", e)
            callback(emptyList())
        }
    }

    /**
     * 获取心愿统计数据
     * @param callback 回调
     */
    fun getWishStats(callback: (MoonWishStatsResponse?) -> Unit) {
        // Only the stats path and response type differ from getCurrentWish.
        val request = Request.Builder()
            .url("$WISH_BASE_URL/stats")
            .get()
            .build()

        try {
            NetworkClient.client.newCall(request).execute().use { response ->
                val responseBody = response.body?.string()
                if (response.isSuccessful && responseBody != null) {
                    val type = object : TypeToken<ApiResponse<MoonWishStatsResponse>>() {}.type
                    val result: ApiResponse<MoonWishStatsResponse> = gson.fromJson(responseBody, type)
                    callback(result.data)
                } else {
                    callback(null)
                }
            }
        } catch (e: Exception) {
            AppLogger.e("MoonApi getWishStats failed", e)
            callback(null)
        }
    }

    // ==================== 健康指引接口 ====================

    /**
     * 获取本周健康指引
     * @param date 可选，参考日期
     * @param callback 回调
     */
    fun getWellnessWeekly(
        date: String? = null,
        callback: (MoonWellnessWeeklyResponse?) -> Unit
    ) {
        // The weekly path sits under wellness, and the optional date follows the same pattern as
        // getWellness.
        val url = if (date != null) {
            "$BASE_URL/wellness/weekly?date=$date"
        } else {
            "$BASE_URL/wellness/weekly"
        }

        val request = Request.Builder()
            .url(url)
            .get()
            .build()

        try {
            NetworkClient.client.newCall(request).execute().use { response ->
                val responseBody = response.body?.string()
                if (response.isSuccessful && responseBody != null) {
                    val type = object : TypeToken<ApiResponse<MoonWellnessWeeklyResponse>>() {}.type
                    val result: ApiResponse<MoonWellnessWeeklyResponse> = gson.fromJson(responseBody, type)
                    callback(result.data)
                } else {
                    callback(null)
                }
            }
        } catch (e: Exception) {
            AppLogger.e("MoonApi getWellnessWeekly failed", e)
            callback(null)
        }
    }

    /**
     * 获取个人化月相健康
     * @param date 可选，查询日期
     * @param dayMasterElement 日主五行
     * @param callback 回调
     */
    fun getWellnessPersonal(
        date: String? = null,
        dayMasterElement: String,
        callback: (PersonalMoonWellnessResponse?) -> Unit
    ) {
        // dayMasterElement is required and always comes first, so the optional date is appended
        // with &; element E with date D gives wellness/personal?dayMasterElement=E&date=D.
        val url = buildString {
            append("$BASE_URL/wellness/personal?dayMasterElement=$dayMasterElement")
            if (date != null) append("&date=$date")
        }

        val request = Request.Builder()
            .url(url)
            .get()
            .build()

        try {
            NetworkClient.client.newCall(request).execute().use { response ->
                val responseBody = response.body?.string()
                if (response.isSuccessful && responseBody != null) {
                    val type = object : TypeToken<ApiResponse<PersonalMoonWellnessResponse>>() {}.type
                    val result: ApiResponse<PersonalMoonWellnessResponse> = gson.fromJson(responseBody, type)
                    // Parsed into PersonalMoonWellnessResponse; as in the other methods, a null
                    // data field arrives as null.
                    callback(result.data)
                } else {
                    callback(null)
                }
            }
        } catch (e: Exception) {
            // Each log message names its method, since every method otherwise reports failure the
            // same way.
            AppLogger.e("MoonApi getWellnessPersonal failed", e)
            callback(null)
        }
    }
}
