/*
 * Maps an IOException from the liuyue conflict request into an error-only FetchState whose text
 * comes from ErrorCopy.network.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableState
import com.evvorio.app.data.ErrorCopy
import com.evvorio.app.domain.model.LiuyueConflictData
import java.io.IOException

internal fun applyLiuyueConflictNetworkError(
    e: IOException,
    state: MutableState<FetchState<LiuyueConflictData>>,
) {
    state.value = FetchState(error = ErrorCopy.network(e))
}
