/*
 * Replaces the spouse star state with a message-only FetchState, using the response's message or a
 * fixed retry prompt when the response or its message is null.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableState
import com.evvorio.app.domain.model.SpouseStarData
import com.evvorio.app.domain.model.SpouseStarResponse

internal fun setSpouseMessageState(
    state: MutableState<FetchState<SpouseStarData>>,
    response: SpouseStarResponse?,
) {
    state.value = FetchState(message = response?.message ?: "数据暂时读不出来，请稍后重试")
}
