/*
 * Checks the form's dates and the mother's birth time, then starts background analysis work that
 * receives the shared result, loading and error states. If an earlier job is still stored in the
 * holder, it is cancelled before the new one is launched, so the holder keeps only the latest job.
 */
package com.evvorio.app.presentation.ui.screens.zeri

import androidx.compose.runtime.MutableState
import com.evvorio.app.domain.model.CesareanData
import java.time.LocalDate
import java.time.LocalTime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class CesareanSectionOnAnalyze(
    private val analyzeJobHolder: CesareanSectionAnalyzeJobHolder,
    private val scope: CoroutineScope,
    private val startDate: MutableState<LocalDate?>,
    private val endDate: MutableState<LocalDate?>,
    private val motherBirthDate: MutableState<LocalDate?>,
    private val motherBirthTime: MutableState<LocalTime?>,
    private val error: MutableState<String?>,
    private val isLoading: MutableState<Boolean>,
    private val cesareanData: MutableState<CesareanData?>,
    private val babyGender: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        val start = startDate.value
        val end = endDate.value
        val motherBirth = motherBirthDate.value
        val motherTime = motherBirthTime.value

        // If any field is missing, it stops here with a single generic message and leaves the
        // loading flag and the earlier result as they were.
        if (start == null || end == null || motherBirth == null || motherTime == null) {
            error.value = "请填写完整信息"
            return
        }

        // Range may span at most 30 days; the fifth parameter keeps its default
        val validation = DateRangeValidator.validate(
            start,
            end,
            30,
            false,
            orderErrorMessage = "结束日期须晚于开始日期",
            equalErrorMessage = "结束日期须晚于开始日期",
            maxDaysMessageFormat = "日期范围最多%d天"
        )
        // If the range is rejected, the validator's message is shown, nothing is launched and any
        // previous result stays visible.
        if (validation is DateRangeValidation.Invalid) {
            error.value = validation.message
            return
        }

        // Cancelling first means the holder never drops a running job that it still references.
        analyzeJobHolder.j?.cancel()
        // The old result and error are cleared before the launch, so only the loading state shows
        // until the work updates these states.
        isLoading.value = true
        error.value = null
        cesareanData.value = null

        // The work runs on the IO dispatcher and gets the checked dates and time as plain values,
        // while babyGender is passed as the state object itself.
        analyzeJobHolder.j = scope.launch(
            Dispatchers.IO,
            block = CesareanSectionAnalyzeWork(
                start,
                end,
                motherBirth,
                motherTime,
                babyGender,
                cesareanData,
                isLoading,
                error
            )
        )
    }
}
