/*
 * Publishes a pattern response by wrapping its data in a new FetchState, which replaces whatever
 * the state held before.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableState

import com.evvorio.app.domain.model.BaziPatternResponse
import com.evvorio.app.domain.model.BaziPatternResult

internal fun patternSucceeded(apiResponse: BaziPatternResponse, patternState: MutableState<FetchState<BaziPatternResult>>) {
    patternState.value = FetchState(data = apiResponse.data)
}
