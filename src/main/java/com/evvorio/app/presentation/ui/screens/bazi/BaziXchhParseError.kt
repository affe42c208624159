/*
 * Passes an exception through ErrorCopy.parse into an error FetchState for XingChongHeHai results.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableState

import com.evvorio.app.data.ErrorCopy
import com.evvorio.app.domain.model.XingChongHeHaiResult

/**
 * Accepts any Exception, which is broader than the network handler's IOException.
 */
internal fun applyXchhParseError(
    e: Exception,
    state: MutableState<FetchState<XingChongHeHaiResult>>,
) {
    state.value = FetchState(error = ErrorCopy.parse(e))
}
