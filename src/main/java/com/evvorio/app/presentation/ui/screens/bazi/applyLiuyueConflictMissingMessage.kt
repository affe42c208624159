/*
 * Sets the liuyue conflict state to an error-only FetchState carrying the backend message.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableState
import com.evvorio.app.domain.model.LiuyueConflictData
import com.evvorio.app.domain.model.LiuyueConflictResponse

internal fun applyLiuyueConflictMissingMessage(
    apiResponse: LiuyueConflictResponse?,
    state: MutableState<FetchState<LiuyueConflictData>>,
) {
    // When the response itself is null or its message is null, the fixed retry text is stored
    // instead.
    state.value = FetchState(
        error = apiResponse?.message ?: "数据暂时读不出来，请稍后重试",
    )
}
