/*
 * Puts the response's data into a fresh FetchState, so no earlier error on the dynamic bazi state
 * is carried over.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableState
import com.evvorio.app.domain.model.DynamicBaziData
import com.evvorio.app.domain.model.DynamicBaziResponse

internal fun applyDynamicBaziSuccess(
    apiResponse: DynamicBaziResponse,
    state: MutableState<FetchState<DynamicBaziData>>,
) {
    state.value = FetchState(data = apiResponse.data)
}
