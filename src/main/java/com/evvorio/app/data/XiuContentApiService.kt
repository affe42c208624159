/*
 * Fetches content and a personal portrait over HTTP from the API base URL under /api/v1/xiu, using
 * the shared NetworkClient OkHttp client. Each public method builds a request and runs it
 * synchronously with execute(), so the calling thread waits for the whole round trip. It then
 * parses the body with Gson as an ApiResponse wrapper and hands only its data field to the
 * callback. A non-2xx status, a missing body, or an exception thrown while executing or parsing
 * all lead to callback(null), and exceptions are also logged.
 */
package com.evvorio.app.data

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.evvorio.app.domain.model.SiXiangDetailData
import com.evvorio.app.domain.model.XiuDetailData
import com.evvorio.app.domain.model.XiuListResponse
import com.evvorio.app.domain.model.XiuNatalData
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * 28宿内容动态化服务。
 */
object XiuContentApiService {
    /**
     * A single Gson instance is reused by every method; Gson instances can be shared across
     * threads.
     */
    private val gson = Gson()

    /**
     * 获取单个宿象内容。
     * @param name 宿象名
     * @param date 日期，可选
     */
    fun getXiuDetail(name: String, date: String? = null, callback: (XiuDetailData?) -> Unit) {
        // The name becomes a path segment; for example, name X with date D gives
        // base/api/v1/xiu/X?date=D.
        val urlBuilder = StringBuilder("${getBaseUrl()}/${name}")
        // The date is the only query parameter, and a null date leaves the URL without a query
        // string.
        if (date != null) urlBuilder.append("?date=$date")

        val request = Request.Builder()
            .url(urlBuilder.toString())
            .get()
            .build()

        try {
            // use() closes the response, and with it the body stream, even when parsing throws.
            NetworkClient.client.newCall(request).execute().use { response ->
                val body = response.body?.string()
                // Success needs both a 2xx status and a readable body; an error response's body is
                // discarded.
                if (response.isSuccessful && body != null) {
                    // The anonymous TypeToken subclass keeps the generic argument, so Gson builds
                    // XiuDetailData instead of a generic map.
                    val type = object : TypeToken<ApiResponse<XiuDetailData>>() {}.type
                    val result: ApiResponse<XiuDetailData> = gson.fromJson(body, type)
                    // Only data reaches the caller; other wrapper fields are dropped, and data
                    // itself may be null.
                    callback(result.data)
                } else {
                    callback(null)
                }
            }
        } catch (e: Exception) {
            // Catches I/O failures and Gson parse errors alike, so the caller only ever sees null.
            AppLogger.e("XiuContentApi getXiuDetail failed", e)
            callback(null)
        }
    }

    /**
     * 获取全部28宿列表+象摘要。
     */
    fun getXiuList(version: Int? = null, callback: (XiuListResponse?) -> Unit) {
        val urlBuilder = StringBuilder("${getBaseUrl()}/list")
        // Omitting version requests the list without a query string.
        if (version != null) urlBuilder.append("?version=$version")

        val request = Request.Builder()
            .url(urlBuilder.toString())
            .get()
            .build()

        try {
            NetworkClient.client.newCall(request).execute().use { response ->
                val body = response.body?.string()
                if (response.isSuccessful && body != null) {
                    val type = object : TypeToken<ApiResponse<XiuListResponse>>() {}.type
                    val result: ApiResponse<XiuListResponse> = gson.fromJson(body, type)
                    callback(result.data)
                } else {
                    callback(null)
                }
            }
        } catch (e: Exception) {
            AppLogger.e("XiuContentApi getXiuList failed", e)
            callback(null)
        }
    }

    /**
     * 获取四象详情。
     */
    fun getSiXiangDetail(name: String, callback: (SiXiangDetailData?) -> Unit) {
        // Four-symbol details use a separate sixiang/{name} path under the same prefix.
        val request = Request.Builder()
            .url("${getBaseUrl()}/sixiang/${name}")
            .get()
            .build()

        try {
            NetworkClient.client.newCall(request).execute().use { response ->
                val body = response.body?.string()
                if (response.isSuccessful && body != null) {
                    val type = object : TypeToken<ApiResponse<SiXiangDetailData>>() {}.type
                    val result: ApiResponse<SiXiangDetailData> = gson.fromJson(body, type)
                    callback(result.data)
                } else {
                    callback(null)
                }
            }
        } catch (e: Exception) {
            AppLogger.e("XiuContentApi getSiXiangDetail failed", e)
            callback(null)
        }
    }

    /**
     * 获取个人画像。
     */
    fun getNatalPortrait(natalXiuName: String, dayMasterElement: String? = null, callback: (XiuNatalData?) -> Unit) {
        // gson.toJson quotes and escapes the values
        val body = StringBuilder("{\"natalXiuName\":${gson.toJson(natalXiuName)}")
        // A null dayMasterElement omits the key entirely: "A" alone gives {"natalXiuName":"A"},
        // while "A" with "B" adds ,"dayMasterElement":"B".
        if (dayMasterElement != null) body.append(",\"dayMasterElement\":${gson.toJson(dayMasterElement)}")
        body.append("}")

        // Unlike the GET methods, this sends the hand-built JSON object as a POST body with the
        // application/json media type.
        val request = Request.Builder()
            .url("${getBaseUrl()}/natal")
            .post(body.toString().toRequestBody("application/json".toMediaType()))
            .build()

        try {
            NetworkClient.client.newCall(request).execute().use { response ->
                val responseBody = response.body?.string()
                // responseBody is named apart from the request body built above so the two are not
                // confused.
                if (response.isSuccessful && responseBody != null) {
                    val type = object : TypeToken<ApiResponse<XiuNatalData>>() {}.type
                    val result: ApiResponse<XiuNatalData> = gson.fromJson(responseBody, type)
                    callback(result.data)
                } else {
                    callback(null)
                }
            }
        } catch (e: Exception) {
            AppLogger.e("XiuContentApi getNatalPortrait failed", e)
            callback(null)
        }
    }

    private fun getBaseUrl(): String {
        // The base URL is rebuilt on every call, so each request uses the AppConfig value current
        // at that moment.
        return "${AppConfig.API_BASE_URL}/api/v1/xiu"
    }
}
