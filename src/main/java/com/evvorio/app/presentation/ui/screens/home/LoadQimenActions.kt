/*
 * Fetches qimen hour action recommendations with a blocking OkHttp GET, parses them with Gson and
 * reports to Compose state on the main thread, storing the data before the final step receives the
 * success flag.
 */
package com.evvorio.app.presentation.ui.screens.home

import com.evvorio.app.data.AppConfig
import androidx.compose.runtime.MutableState
import com.google.gson.Gson
import com.evvorio.app.data.AppLogger
import com.evvorio.app.domain.model.QimenActionRecommendations
import com.evvorio.app.domain.model.QimenActionRecommendationsResponse
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * 获取奇门时辰行动推荐，结束后在主线程更新加载结果。
 */
internal suspend fun loadQimenActions(
    httpClient: OkHttpClient,
    gson: Gson,
    actionsData: MutableState<QimenActionRecommendations?>,
    hasError: MutableState<Boolean>,
    actionsLoaded: MutableState<Boolean>
) {
    var loadedSuccessfully = false
    try {
        val request = Request.Builder()
            .url("${AppConfig.API_BASE_URL}/api/v1/qimen/action-recommendations")
            .get()
            .build()

        // execute() blocks the calling thread; use closes the response on every path, including
        // thrown exceptions.
        httpClient.newCall(request).execute().use { response ->
            val responseData = response.body?.string()
            val actionsJson = if (response.isSuccessful) {
                gson.fromJson(responseData, QimenActionRecommendationsResponse::class.java)
            } else {
                null
            }
            // Success needs a 2xx status, a body code of 200 and non-null data; for example, HTTP
            // 200 with code 500 only logs a warning.
            if (actionsJson?.code == 200 && actionsJson.data != null) {
                loadedSuccessfully = true
                withContext(Dispatchers.Main) {
                    storeActionRecommendations(actionsJson, actionsData)
                }
            } else {
                AppLogger.w(
                    "Qimen action-recommendations failed: http=${response.code}, code=${actionsJson?.code}",
                )
            }
        }
    } catch (e: CancellationException) {
        // Rethrown so coroutine cancellation propagates instead of being logged as a load error
        // below.
        throw e
    } catch (e: Exception) {
        AppLogger.e("Qimen action-recommendations error", e)
    }

    // Reached after success, a rejected response or a caught exception, so the UI gets a final
    // outcome unless the coroutine was cancelled.
    withContext(Dispatchers.Main) {
        finishActionRecommendations(loadedSuccessfully, actionsData, hasError, actionsLoaded)
    }
}
