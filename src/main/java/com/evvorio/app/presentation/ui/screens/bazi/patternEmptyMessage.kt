/*
 * Puts an error into the pattern state, taking the response's message, or a fixed fallback text
 * when the response or its message is null.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableState

import com.evvorio.app.domain.model.BaziPatternResponse
import com.evvorio.app.domain.model.BaziPatternResult

internal fun patternEmptyMessage(apiResponse: BaziPatternResponse?, patternState: MutableState<FetchState<BaziPatternResult>>) {
    patternState.value = FetchState(error = apiResponse?.message ?: "数据暂时读不出来，请稍后重试")
}
