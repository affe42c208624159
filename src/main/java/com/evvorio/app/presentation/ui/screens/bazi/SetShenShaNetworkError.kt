/*
 * Replaces the shen sha timeline state with a message-only FetchState whose text ErrorCopy.network
 * builds from the I/O failure.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableState
import com.evvorio.app.data.ErrorCopy
import com.evvorio.app.domain.model.ShenShaTimelineResult
import java.io.IOException

internal fun setShenShaNetworkError(
    state: MutableState<FetchState<ShenShaTimelineResult>>,
    e: IOException,
) {
    state.value = FetchState(message = ErrorCopy.network(e))
}
