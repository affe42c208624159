/*
 * Maps an IOException from the dynamic bazi request into an error-only FetchState whose text comes
 * from ErrorCopy.network.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableState
import com.evvorio.app.data.ErrorCopy
import com.evvorio.app.domain.model.DynamicBaziData
import java.io.IOException

internal fun applyDynamicBaziNetworkError(
    e: IOException,
    state: MutableState<FetchState<DynamicBaziData>>,
) {
    state.value = FetchState(error = ErrorCopy.network(e))
}
