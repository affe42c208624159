/*
 * Fetches the current summary over HTTP and parses the JSON body with Gson. The data is stored
 * only when the response envelope has code 200 and non-null data. The loader then runs the finish
 * step on the main thread, after any store.
 */
package com.evvorio.app.presentation.ui.screens.home

import com.evvorio.app.data.AppConfig
import androidx.compose.runtime.MutableState
import com.google.gson.Gson
import com.evvorio.app.data.AppLogger
import com.evvorio.app.domain.model.QimenCurrentSummary
import com.evvorio.app.domain.model.QimenCurrentSummaryResponse
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

internal suspend fun loadCurrentSummary(
    httpClient: OkHttpClient,
    gson: Gson,
    summaryData: MutableState<QimenCurrentSummary?>,
    hasError: MutableState<Boolean>,
    summaryLoaded: MutableState<Boolean>,
) {
    // Stays false on every failure path, including caught exceptions, so the finish step can
    // decide whether to flag an error.
    var ok = false
    try {
        val request = Request.Builder()
            .url("${AppConfig.API_BASE_URL}/api/v1/qimen/current-summary")
            .get()
            .build()
        httpClient.newCall(request).execute().use { response ->
            val bodyStr = response.body?.string()
            // Non-2xx responses skip parsing, which leaves resp null and sends control to the
            // logging branch.
            val resp = if (response.isSuccessful) {
                gson.fromJson(bodyStr, QimenCurrentSummaryResponse::class.java)
            } else null
            // HTTP success alone is not enough. For example, HTTP 200 carrying envelope code 500
            // is logged as a failure.
            if (resp?.code == 200 && resp.data != null) {
                ok = true
                // Compose state is written on the main thread.
                withContext(Dispatchers.Main) { storeCurrentSummary(resp, summaryData) }
            } else {
                AppLogger.w("Qimen current-summary failed: http=${response.code}, code=${resp?.code}")
            }
        }
    } catch (e: Exception) {
        // Cancellation must propagate so the coroutine stops.
        if (e is CancellationException) throw e
        AppLogger.e("Qimen current-summary error", e)
    }
    // Sits outside the try so the loaded flag is set even after a failure. A rethrown cancellation
    // skips it.
    withContext(Dispatchers.Main) { finishCurrentSummary(ok, summaryData, hasError, summaryLoaded) }
}
