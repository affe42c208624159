/*
 * Publishes the data payload of a XingChongHeHai response as the new FetchState.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableState

import com.evvorio.app.domain.model.XingChongHeHaiResponse
import com.evvorio.app.domain.model.XingChongHeHaiResult

internal fun applyXchhSuccess(
    apiResponse: XingChongHeHaiResponse,
    state: MutableState<FetchState<XingChongHeHaiResult>>,
) {
    // Only data is carried over, so the response's message is not shown on this path.
    state.value = FetchState(data = apiResponse.data)
}
