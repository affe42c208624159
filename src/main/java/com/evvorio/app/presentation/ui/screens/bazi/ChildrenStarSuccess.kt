/*
 * Publishes the payload of a successful children star response into the shared state.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableState
import com.evvorio.app.domain.model.ChildrenStarData
import com.evvorio.app.domain.model.ChildrenStarResponse

/** 儿女星成功分支。 */
internal fun childrenStarSuccess(
    apiResponse: ChildrenStarResponse,
    childrenState: MutableState<FetchState<ChildrenStarData>>
) {
    // Only data is passed to FetchState. The new object replaces any earlier error state.
    childrenState.value = FetchState(data = apiResponse.data)
}
