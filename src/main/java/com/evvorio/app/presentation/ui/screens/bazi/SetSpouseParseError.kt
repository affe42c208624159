/*
 * Replaces the spouse star state with a message-only FetchState whose text ErrorCopy.parse builds
 * from the exception.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableState
import com.evvorio.app.data.ErrorCopy
import com.evvorio.app.domain.model.SpouseStarData

internal fun setSpouseParseError(
    state: MutableState<FetchState<SpouseStarData>>,
    e: Exception,
) {
    state.value = FetchState(message = ErrorCopy.parse(e))
}
