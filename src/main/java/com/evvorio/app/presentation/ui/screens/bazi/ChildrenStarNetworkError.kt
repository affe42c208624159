/*
 * Stores the text ErrorCopy.network builds from an IOException as the children star error state.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableState
import com.evvorio.app.data.ErrorCopy
import com.evvorio.app.domain.model.ChildrenStarData
import java.io.IOException

/** 儿女星网络失败分支。 */
internal fun childrenStarNetworkError(
    e: IOException,
    childrenState: MutableState<FetchState<ChildrenStarData>>
) {
    // Assigning a new FetchState replaces the whole earlier state.
    childrenState.value = FetchState(error = ErrorCopy.network(e))
}
