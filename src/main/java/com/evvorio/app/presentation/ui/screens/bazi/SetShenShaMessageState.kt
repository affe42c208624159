/*
 * Replaces the shen sha timeline state with a message-only FetchState, using the response's
 * message or a fixed retry prompt when the response or its message is null.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableState
import com.evvorio.app.domain.model.ShenShaApiResponse
import com.evvorio.app.domain.model.ShenShaTimelineResult

internal fun setShenShaMessageState(
    state: MutableState<FetchState<ShenShaTimelineResult>>,
    response: ShenShaApiResponse?,
) {
    state.value = FetchState(message = response?.message ?: "数据暂时读不出来，请稍后重试")
}
