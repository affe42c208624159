/*
 * Computes a chart for the screen. It raises the progress flag, then tries a true-solar-time
 * correction with a time limit. It builds a BaziChart from the corrected input, or from the raw
 * input when there is no correction. It then publishes the results to the shared UI state on the
 * main dispatcher.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import android.content.Context
import androidx.compose.runtime.MutableState
import com.evvorio.app.calculation.BaziCalculator
import com.evvorio.app.data.CorrectedBirth
import com.evvorio.app.data.TrueSolarTimeManager
import com.evvorio.app.domain.model.BaziChart
import com.evvorio.app.domain.model.enums.Gender
import java.time.LocalDate
import java.time.LocalTime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * 计算八字：先在 2.5 秒内尝试真太阳时校正，再用校正结果（失败时用原始输入）排盘，
 * 并在主线程更新界面状态。
 */
internal suspend fun calculateBazi(
    context: Context,
    recordLocation: List<String>?,
    birthDate: MutableState<LocalDate>,
    birthTime: MutableState<LocalTime>,
    selectedGender: MutableState<Gender>,
    isCalculating: MutableState<Boolean>,
    isCalculated: MutableState<Boolean>,
    baziChart: MutableState<BaziChart?>,
    correctedBirth: MutableState<CorrectedBirth?>
) {
    // These writes happen before any work, so the UI shows progress and drops any earlier finished
    // state. They run on the caller's dispatcher.
    isCalculating.value = true
    isCalculated.value = false

    try {

        // If resolve takes longer than 2500 ms, this gives null and the raw date and time are used
        // below.
        val corrected = withTimeoutOrNull(2500L) {
            TrueSolarTimeManager.resolve(
                context,
                birthDate.value,
                birthTime.value,
                selectedGender.value,
                recordLocation?.let {
                    // Only the first two entries are read, so the list needs at least two. A
                    // shorter list throws and the code ends in the catch block.
                    TrueSolarTimeManager.normalizeLocation(it[0], it[1])
                }
            )
        }

        // Date and time each fall back on their own to the user's input when the correction is
        // null.
        val chart = BaziCalculator().calculate(
            corrected?.date ?: birthDate.value,
            corrected?.time ?: birthTime.value,
            selectedGender.value
        )

        withContext(Dispatchers.Main) {
            correctedBirth.value = corrected
        }
        // The chart and both flags are set in one main-thread step, after the correction is
        // published.
        withContext(Dispatchers.Main) {
            baziChart.value = chart
            isCalculated.value = true
            isCalculating.value = false
        }
    } catch (e: Exception) {
        // On failure only the progress flag is reset. isCalculated stays false, and any chart from
        // an earlier run is left in place.
        withContext(Dispatchers.Main) {
            isCalculating.value = false
        }
    }
}
