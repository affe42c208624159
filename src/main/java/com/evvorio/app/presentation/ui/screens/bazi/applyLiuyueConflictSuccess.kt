/*
 * Puts the liuyue conflict response's data into a fresh FetchState, so no earlier error is carried
 * over into the new state.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableState
import com.evvorio.app.domain.model.LiuyueConflictData
import com.evvorio.app.domain.model.LiuyueConflictResponse

internal fun applyLiuyueConflictSuccess(
    apiResponse: LiuyueConflictResponse,
    state: MutableState<FetchState<LiuyueConflictData>>,
) {
    state.value = FetchState(data = apiResponse.data)
}
