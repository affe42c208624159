/*
 * Builds a cesarean request from the chosen dates, time and gender, fetches the result through
 * ZeriRepository, and publishes the data, loading flag and error to shared Compose state on the
 * main dispatcher. Call run from a coroutine. Every outcome except cancellation sets isLoading to
 * false.
 */
package com.evvorio.app.presentation.ui.screens.zeri

import androidx.compose.runtime.MutableState
import com.evvorio.app.data.ErrorCopy
import com.evvorio.app.domain.model.CesareanData
import com.evvorio.app.domain.model.CesareanRequest
import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class CesareanAnalyzeRoutine(
    private val startDate: LocalDate,
    private val endDate: LocalDate,
    private val motherBirthDate: LocalDate,
    private val birthTime: LocalTime,
    private val babyGender: MutableState<String>,
    private val cesareanData: MutableState<CesareanData?>,
    private val isLoading: MutableState<Boolean>,
    private val error: MutableState<String?>,
) {

    suspend fun run() {
        try {
            val formatter = DateTimeFormatter.ISO_LOCAL_DATE

            // Dates are sent as ISO local dates and the time as 24-hour HH:mm, and the gender is
            // read once at this point.
            val request = CesareanRequest(
                startDate.format(formatter),
                endDate.format(formatter),
                motherBirthDate.format(formatter),
                birthTime.format(DateTimeFormatter.ofPattern("HH:mm")),
                babyGender.value,
            )

            val result = ZeriRepository.getCesarean(request)

            withContext(Dispatchers.Main) {
                cesareanData.value = result
                isLoading.value = false
                // A null result counts as a failure and sets a generic retry message.
                if (result == null) {
                    error.value = "分析失败，请稍后重试"
                }
            }
        } catch (e: CancellationException) {
            // Rethrown so that cancelling the job is not reported as a network error.
            throw e
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                error.value = ErrorCopy.network(e)
                isLoading.value = false
            }
        }
    }
}
