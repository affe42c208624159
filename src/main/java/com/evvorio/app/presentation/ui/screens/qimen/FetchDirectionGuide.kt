/*
 * Requests a direction guide for one intent at the date and time held in Compose state. It builds
 * a GET URL with those values as query parameters, runs the call synchronously and parses the JSON
 * body with Gson. A guide is returned paired with its intent only when the HTTP status is
 * successful and the body's code is 200 with non-null data. Every other outcome, including any
 * thrown exception, which is logged, yields null.
 */
package com.evvorio.app.presentation.ui.screens.qimen

import com.evvorio.app.data.AppConfig
import androidx.compose.runtime.MutableState
import com.google.gson.Gson
import com.evvorio.app.data.AppLogger
import com.evvorio.app.domain.model.QimenDirectionGuide
import com.evvorio.app.domain.model.QimenDirectionGuideResponse
import java.time.LocalDate
import java.time.LocalTime
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

internal suspend fun fetchDirectionGuide(
    intent: String,
    apiClient: OkHttpClient,
    currentDate: MutableState<LocalDate>,
    currentTime: MutableState<LocalTime>,
    gson: Gson
): Pair<String, QimenDirectionGuide>? {
    return try {
        // Values are sent unpadded, so a time of 09:05 becomes hour=9&minute=5, and month uses
        // monthValue in the range 1–12.
        val url = "${AppConfig.API_BASE_URL}/api/v1/qimen/direction-guide".toHttpUrl().newBuilder()
            .addQueryParameter("intent", intent)
            .addQueryParameter("year", currentDate.value.year.toString())
            .addQueryParameter("month", currentDate.value.monthValue.toString())
            .addQueryParameter("day", currentDate.value.dayOfMonth.toString())
            .addQueryParameter("hour", currentTime.value.hour.toString())
            .addQueryParameter("minute", currentTime.value.minute.toString())
            .build()
        val request = Request.Builder().url(url).get().build()
        // execute() blocks the calling thread, and use closes the response on every branch.
        apiClient.newCall(request).execute().use { response ->
            if (response.isSuccessful) {
                val body = response.body?.string()
                val parsed = gson.fromJson(body, QimenDirectionGuideResponse::class.java)
                // The safe call on parsed covers a null parse result, such as an empty body.
                if (parsed?.code == 200 && parsed.data != null) intent to parsed.data else null
            } else null
        }
    } catch (e: Exception) {
        // The catch also covers URL-building and parsing errors, not only network failures.
        AppLogger.e("QimenScreen fetchDirectionGuide($intent) failed", e)
        null
    }
}
