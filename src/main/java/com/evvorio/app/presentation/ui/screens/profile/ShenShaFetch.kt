/*
 * Requests a Bazi calculation for the given birth data and stores only its shen-sha map in the
 * supplied state. The blocking HTTP call runs on the caller's dispatcher, and only the state write
 * moves to Main. Failures other than cancellation are only logged.
 */
package com.evvorio.app.presentation.ui.screens.profile

import com.evvorio.app.data.AppConfig
import android.util.Log
import androidx.compose.runtime.MutableState
import com.google.gson.Gson
import com.evvorio.app.data.NetworkClient
import com.evvorio.app.domain.model.BaziCalculateApiResponse
import com.evvorio.app.domain.model.ShenShaMapItem
import com.evvorio.app.domain.model.enums.Gender
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import java.net.URLEncoder
import java.time.LocalDate
import java.time.LocalTime
import java.util.concurrent.CancellationException

internal suspend fun fetchShenSha(
    correctionLocation: String?,
    birthDate: LocalDate,
    birthTime: LocalTime,
    gender: Gender,
    chartGson: Gson,
    shenShaMapItems: MutableState<List<ShenShaMapItem>>
) {
    try {
        val correctionParam = correctionLocation?.let { "&location=${URLEncoder.encode(it, "UTF-8")}" } ?: ""
        // Fields are sent unpadded: March 5 at 07:09 gives month=3&day=5&hour=7&minute=9, and
        // gender is the enum constant name.
        val url = "${AppConfig.API_BASE_URL}/api/v1/bazi/calculate" +
            "?year=${birthDate.year}&month=${birthDate.monthValue}&day=${birthDate.dayOfMonth}" +
            "&hour=${birthTime.hour}&minute=${birthTime.minute}&gender=${gender.name}$correctionParam"
        val request = Request.Builder().url(url).get().build()
        NetworkClient.client.newCall(request).execute().use { response ->
            val bodyStr = response.body?.string()
            // An HTTP error or a missing body skips the update, so the earlier list stays.
            if (response.isSuccessful && bodyStr != null) {
                val apiResponse = chartGson.fromJson(bodyStr, BaziCalculateApiResponse::class.java)
                // A body code other than 200, or any missing nested level, stores an empty list
                // and replaces earlier items.
                val items = if (apiResponse?.code == 200) apiResponse.data?.shenShaResult?.shenShaMap ?: emptyList() else emptyList()
                withContext(Dispatchers.Main) { shenShaMapItems.value = items }
            }
        }
    } catch (e: CancellationException) {
        // Rethrowing keeps the general catch below from swallowing coroutine cancellation.
        throw e
    } catch (e: Exception) {
        Log.w("BaziChartScreen", "shensha fetch failed", e)
    }
}
