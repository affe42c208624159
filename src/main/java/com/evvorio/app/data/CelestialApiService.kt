/*
 * Fetches the daily celestial sign and the share template from the xiu endpoints and passes the
 * result to a callback. Both methods follow the same path: build an encoded GET URL, execute it
 * synchronously on the shared client, unwrap the data field of the ApiResponse envelope with Gson,
 * and return null on any failure. Because execute() blocks, each callback runs on the caller's
 * thread only after the round trip, so callers must not invoke these on a thread that forbids
 * network access.
 */
package com.evvorio.app.data

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.net.URLEncoder
import okhttp3.Request

/**
 * 二十八宿天象签 & 分享文案 API 调用。
 */
object CelestialApiService {

    /**
     * The custom getter re-reads AppConfig.API_BASE_URL on every access instead of caching it.
     */
    private val baseUrl: String get() = "${AppConfig.API_BASE_URL}/api/v1/xiu"
    private val gson = Gson()

    /**
     * GET /daily-sign
     *
     * @param dayMasterElement 日主五行（可选）
     * @param birthDate   出生年月日（可选）
     * @param birthTime  出生时刻（可选）
     * @param gender     性别（可选）
     * @param date       指定日期（可选）
     */
    fun getDailySign(
        dayMasterElement: String? = null,
        birthDate: String? = null,
        birthTime: String? = null,
        gender: String? = null,
        date: String? = null,
        callback: (CelestialSignResponse?) -> Unit
    ) {
        val sb = StringBuilder("$baseUrl/daily-sign")
        val params = mutableListOf<String>()
        dayMasterElement?.let { params.add("dayMasterElement=${URLEncoder.encode(it, "UTF-8")}") }
        birthDate?.let { params.add("birthDate=${URLEncoder.encode(it, "UTF-8")}") }
        birthTime?.let { params.add("birthTime=${URLEncoder.encode(it, "UTF-8")}") }
        gender?.let { params.add("gender=${URLEncoder.encode(it, "UTF-8")}") }
        date?.let { params.add("date=${URLEncoder.encode(it, "UTF-8")}") }
        // The query string is added only when at least one argument is non-null, always in this
        // fixed order. For example, passing only gender and date gives
        // "/daily-sign?gender=...&date=...".
        if (params.isNotEmpty()) sb.append("?" + params.joinToString("&"))

        val request = Request.Builder().url(sb.toString()).get().build()
        val result: CelestialSignResponse? = try {
            NetworkClient.client.newCall(request).execute().use { response ->
                val body = response.body?.string()
                // A non-2xx status or a missing body yields null without parsing.
                if (response.isSuccessful && body != null) {
                    val apiResp = gson.fromJson<ApiResponse<CelestialSignResponse>>(
                        body,
                        object : TypeToken<ApiResponse<CelestialSignResponse>>() {}.type
                    )
                    apiResp.data
                } else null
            }
        } catch (e: Exception) {
            // Network, I/O and JSON parse errors are all logged here and become a null result.
            AppLogger.e("CelestialApi getDailySign failed", e)
            null
        }
        // The callback is invoked exactly once, whether the request succeeded or failed.
        callback(result)
    }

    fun getShareTemplate(
        xiuName: String,
        cardType: String = "today",
        callback: (XiuShareTemplateResponse?) -> Unit
    ) {
        // Both parameters are always sent and URL-encoded, and cardType defaults to "today".
        val url = "$baseUrl/share-template?xiuName=${URLEncoder.encode(xiuName, "UTF-8")}&cardType=${URLEncoder.encode(cardType, "UTF-8")}"
        val request = Request.Builder().url(url).get().build()
        val result: XiuShareTemplateResponse? = try {
            NetworkClient.client.newCall(request).execute().use { response ->
                val body = response.body?.string()
                if (response.isSuccessful && body != null) {
                    val apiResp = gson.fromJson<ApiResponse<XiuShareTemplateResponse>>(
                        body,
                        object : TypeToken<ApiResponse<XiuShareTemplateResponse>>() {}.type
                    )
                    apiResp.data
                } else null
            }
        } catch (e: Exception) {
            AppLogger.e("CelestialApi getShareTemplate failed", e)
            null
        }
        callback(result)
    }
}
