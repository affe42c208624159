/*
 * Finishes a chart load by writing results into Compose state, but only while seq still equals
 * chartFetchSeq; a stale call returns without touching any state. The chart comes from the API
 * when present, otherwise from the local calculator using the current date and time.
 */
package com.evvorio.app.presentation.ui.screens.qimen

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.evvorio.app.calculation.QimenCalculator
import com.evvorio.app.domain.model.QimenCalcResponse
import com.evvorio.app.domain.model.QimenChart
import com.evvorio.app.domain.model.QimenInterpretation
import java.time.LocalDate
import java.time.LocalTime

internal suspend fun applyQimenChart(
    seq: Int,
    apiChart: QimenChart?,
    calculator: QimenCalculator,
    apiResponse: QimenCalcResponse?,
    chartFetchSeq: MutableIntState,
    currentDate: MutableState<LocalDate>,
    currentTime: MutableState<LocalTime>,
    qimenChart: MutableState<QimenChart?>,
    qimenInterpretation: MutableState<QimenInterpretation?>,
    isFetchingInterpretation: MutableState<Boolean>,
    isChartLoading: MutableState<Boolean>
) {
    // A newer fetch has started; drop this stale result
    if (seq != chartFetchSeq.intValue) return
    // Fall back to the local calculation when the API returned no chart
    val chart = apiChart ?: calculator.calculate(currentDate.value, currentTime.value)
    qimenChart.value = chart
    // Becomes null whenever the response or its data is missing, even if the chart itself came
    // from the API.
    qimenInterpretation.value = apiResponse?.data?.interpretation
    // Both flags are cleared only on the non-stale path, so a dropped call leaves them for the
    // newer fetch to reset.
    isFetchingInterpretation.value = false
    isChartLoading.value = false
}
