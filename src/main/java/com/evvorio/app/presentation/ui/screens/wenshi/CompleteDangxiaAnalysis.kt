/*
 * Applies the finished outcomes of the concurrent analysis tasks to the view model, ends the
 * calculating state and copies the results into the shared ResultSnapshot. For love-related
 * questions it also starts a follow-up love-and-marriage search. Each success writes a result
 * field and each failure writes an error message, except the combined summary, whose failure is
 * only logged. The bazi outcome has to be applied before the divination outcome because the
 * matched category reads viewModel.baziResult.
 */
package com.evvorio.app.presentation.ui.screens.wenshi

import androidx.lifecycle.viewModelScope
import com.evvorio.app.data.AppLogger
import com.evvorio.app.data.CombinedSummaryData
import com.evvorio.app.data.CorrectedBirth
import com.evvorio.app.data.DivinationAnalysisData
import com.evvorio.app.data.SemanticAnalyzeResult
import com.evvorio.app.data.UserProfile
import com.evvorio.app.domain.model.QimenChart
import java.time.LocalDate
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal fun completeDangxiaAnalysis(
    baziOutcome: Result<SemanticAnalyzeResult>,
    qimenOutcome: Result<SemanticAnalyzeResult>,
    viewModel: WenshiViewModel,
    localChart: QimenChart?,
    divinationOutcome: Result<DivinationAnalysisData>,
    combinedSummaryOutcome: Result<CombinedSummaryData>,
    profile: UserProfile?,
    birthDate: LocalDate?,
    correctedDeferred: Deferred<CorrectedBirth?>
) {
    baziOutcome
        .onSuccess { viewModel.baziResult = it }
        .onFailure { viewModel.baziError = it.message }

    qimenOutcome
        .onSuccess { viewModel.qimenResult = it }
        .onFailure { viewModel.qimenError = it.message }

    // 本地奇门盘始终设置（无论远程成功与否）
    viewModel.qimenChart = localChart

    divinationOutcome
        .onSuccess { data ->
            viewModel.divinationData = data
            // 以八字分析结果的分类匹配占卜分类
            viewModel.matchedCategory = WenshiViewModel.findMatchingDivinationCategory(
                viewModel.baziResult?.category,
                data.categories,
            )
        }
        .onFailure { viewModel.divinationError = it.message }

    combinedSummaryOutcome
        .onSuccess { summary ->
            viewModel.combinedSummary = summary
            AppLogger.d("CombinedSummary: loaded overallScore=${summary.overallScore} level=${summary.overallLevel}")
        }
        .onFailure { AppLogger.d("CombinedSummary: unavailable - ${it.message}") }
    if (viewModel.baziError != null && viewModel.qimenError != null) {
    }

    viewModel.isDangxiaCalculating = false
    viewModel.ritualPhase = 0

    // 保存结果快照
    WenshiViewModel.ResultSnapshot.question = viewModel.dangxiaQuestion
    // The snapshot copies the view model's current fields, so a failed task leaves whatever value
    // that field held before this call instead of clearing it.
    WenshiViewModel.ResultSnapshot.baziResult = viewModel.baziResult
    WenshiViewModel.ResultSnapshot.qimenResult = viewModel.qimenResult
    WenshiViewModel.ResultSnapshot.qimenChart = viewModel.qimenChart
    WenshiViewModel.ResultSnapshot.divinationData = viewModel.divinationData
    WenshiViewModel.ResultSnapshot.matchedCategory = viewModel.matchedCategory
    WenshiViewModel.ResultSnapshot.combinedSummary = viewModel.combinedSummary
    // The love-and-marriage search is launched only below, so no love result exists yet at this
    // point.
    WenshiViewModel.ResultSnapshot.loveMarriageData = null
    WenshiViewModel.ResultSnapshot.ritualStartTimestamp = viewModel.ritualStartTimestamp
    // 重置保存状态
    WenshiViewModel.ResultSnapshot.baziSaved = false
    WenshiViewModel.ResultSnapshot.qimenSaved = false
    WenshiViewModel.ResultSnapshot.loveSaved = false

    // 感情类问题：在 IO 线程异步启动情感婚姻分析
    if (WenshiViewModel.isLoveRelatedQuestion(viewModel.dangxiaQuestion)
        && profile != null && birthDate != null) {
        viewModel.loveMarriageLoading = true
        // The job is kept on the view model and runs on the IO dispatcher in viewModelScope, so it
        // is cancelled when the view model is cleared. It awaits the same correction deferred as
        // the other tasks.
        viewModel.loveMarriageJob = viewModel.viewModelScope.launch(Dispatchers.IO) {
            loveMarriageSearch(correctedDeferred, birthDate, profile, viewModel)
        }
    }
}
