/*
 * Asks the server for the best times in a date range. It builds a GET URL from the dates, a result
 * count and an optional intent, runs it synchronously on the shared client, logs the reply and
 * maps it to a Result, so errors come back as failures instead of being thrown.
 */
package com.evvorio.app.data

import com.google.gson.Gson
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request

/**
 * 日历择时推算
 *
 * 注意：该接口使用 startDate/endDate + topN。
 */
object QimenTimingApi {

    private val gson = Gson()

    fun getBestTiming(
        startDate: String,
        endDate: String,
        topN: Int = 5,
        intent: String? = null
    ): Result<BestTimingData?> {
        return try {
            val urlBuilder = "${AppConfig.API_BASE_URL}/api/v1/qimen/best-timing"
                .toHttpUrl()
                .newBuilder()
                .addQueryParameter("startDate", startDate)
                .addQueryParameter("endDate", endDate)
                .addQueryParameter("topN", topN.toString())

            // A null or blank intent, such as "  ", leaves the parameter out entirely.
            if (!intent.isNullOrBlank()) {
                urlBuilder.addQueryParameter("intent", intent)
            }

            val request = Request.Builder()
                .url(urlBuilder.build())
                .get()
                .build()

            // execute blocks the calling thread; use closes the response on every return path.
            NetworkClient.client.newCall(request).execute().use { response ->
                val body = response.body?.string()
                AppLogger.d("Qimen BestTiming Response Code: ${response.code}")
                AppLogger.d("Qimen BestTiming Response Body: $body")

                if (!response.isSuccessful) {
                    return Result.failure(Exception(ErrorCopy.http(response.code)))
                }

                // Gson gives null for a null body, so parsed can be null and then falls to the
                // failure branch.
                val parsed = gson.fromJson(body, BestTimingResponse::class.java)
                val data = parsed?.data
                if (data != null) {
                    Result.success(data)
                } else {
                    Result.failure(Exception(parsed?.message ?: "择时推算失败"))
                }
            }
        } catch (e: Exception) {
            // A bad base URL, a network error or malformed JSON all end up as failures here.
            Result.failure(e)
        }
    }
}
