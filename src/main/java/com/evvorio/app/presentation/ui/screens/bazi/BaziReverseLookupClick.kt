/*
 * Builds the click handler for the reverse-lookup button. When all pillars are picked and no
 * lookup is running, it launches a coroutine on the given scope. That coroutine clears old output
 * and sends the eight stem and branch names, plus an optional year range, to
 * fetchBaziReverseLookup off the main thread. It then writes either the data or an error message
 * back into the caller's states, which the screen reads for loading, error and result.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

import com.evvorio.app.domain.model.BaziReverseLookupData
import com.evvorio.app.domain.model.BaziReverseLookupRequest
import com.evvorio.app.domain.model.enums.BranchType
import com.evvorio.app.domain.model.enums.StemType

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** 反查按钮：四柱齐全且非 isLoading 时执行反查。 */
internal fun BaziReverseLookupClick(
    allSelected: Boolean,
    scope: CoroutineScope,
    isLoadingState: MutableState<Boolean>,
    errorMsgState: MutableState<String?>,
    resultDataState: MutableState<BaziReverseLookupData?>,
    yearStemState: MutableState<StemType?>,
    yearBranchState: MutableState<BranchType?>,
    monthStemState: MutableState<StemType?>,
    monthBranchState: MutableState<BranchType?>,
    dayStemState: MutableState<StemType?>,
    dayBranchState: MutableState<BranchType?>,
    hourStemState: MutableState<StemType?>,
    hourBranchState: MutableState<BranchType?>,
    fromYearTextState: MutableState<String>,
    toYearTextState: MutableState<String>,
    context: Context,
): () -> Unit = {
    var isLoading by isLoadingState
    var errorMsg by errorMsgState
    var resultData by resultDataState
    val yearStem by yearStemState
    val yearBranch by yearBranchState
    val monthStem by monthStemState
    val monthBranch by monthBranchState
    val dayStem by dayStemState
    val dayBranch by dayBranchState
    val hourStem by hourStemState
    val hourBranch by hourBranchState
    val fromYearText by fromYearTextState
    val toYearText by toYearTextState

    if (allSelected && !isLoading) {
        scope.launch {
            // Loading is set and the old error and result are cleared before the request, so no
            // stale output stays visible while waiting.
            isLoading = true
            errorMsg = null
            resultData = null

            // The !! calls rely on allSelected being true only when all eight pillar states are
            // non-null. Year text that is empty or not an integer, such as "19a0", becomes null.
            val request = BaziReverseLookupRequest(
                yearStem = yearStem!!.name,
                yearBranch = yearBranch!!.name,
                monthStem = monthStem!!.name,
                monthBranch = monthBranch!!.name,
                dayStem = dayStem!!.name,
                dayBranch = dayBranch!!.name,
                hourStem = hourStem!!.name,
                hourBranch = hourBranch!!.name,
                fromYear = fromYearText.toIntOrNull(),
                toYear = toYearText.toIntOrNull(),
            )

            // The fetch runs on the IO dispatcher; the states are set back on the scope's own
            // context once it returns.
            val result = withContext(Dispatchers.IO) {
                fetchBaziReverseLookup(request, context)
            }
            // A successful call can still carry valid = false, which is reported as an error
            // instead of a result.
            result.onSuccess { data ->
                if (!data.valid) {
                    errorMsg = data.validationMessage ?: "该干支组合不存在"
                } else {
                    resultData = data
                }
            }.onFailure { e ->
                errorMsg = e.message ?: "加载失败"
            }
            // Reached after both the success and failure branches, so a later click passes the
            // isLoading guard again.
            isLoading = false
        }
    }
}
