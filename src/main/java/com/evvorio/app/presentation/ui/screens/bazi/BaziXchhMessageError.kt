/*
 * Shows the server's own message, or a fixed fallback text, as an error FetchState for
 * XingChongHeHai results.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableState

import com.evvorio.app.domain.model.XingChongHeHaiResponse
import com.evvorio.app.domain.model.XingChongHeHaiResult

internal fun applyXchhMessageError(
    apiResponse: XingChongHeHaiResponse?,
    state: MutableState<FetchState<XingChongHeHaiResult>>,
) {
    // The fallback applies both when the whole response is null and when its message is null.
    val message = apiResponse?.message ?: "数据暂时读不出来，请稍后重试"
    state.value = FetchState(error = message)
}
