/*
 * Converts an IOException from the XingChongHeHai request into an error FetchState.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableState

import com.evvorio.app.data.ErrorCopy
import com.evvorio.app.domain.model.XingChongHeHaiResult

import java.io.IOException

internal fun applyXchhNetworkError(
    e: IOException,
    state: MutableState<FetchState<XingChongHeHaiResult>>,
) {
    // The new FetchState, built from the error alone, replaces whatever the state held before.
    state.value = FetchState(error = ErrorCopy.network(e))
}
