/*
 * Sends the view model's dangxiaQuestion to the Qimen analysis API and returns that call's Result
 * as is.
 */
package com.evvorio.app.presentation.ui.screens.wenshi

import com.evvorio.app.data.SemanticAnalysisApi
import com.evvorio.app.data.SemanticAnalyzeResult

/**
 * 奇门遁甲分析调用 — 不改 ViewModel 状态
 */
suspend fun qimenDeferred(
    viewModel: WenshiViewModel
): Result<SemanticAnalyzeResult> {
    return SemanticAnalysisApi.analyzeWithQimen(viewModel.dangxiaQuestion)
}
