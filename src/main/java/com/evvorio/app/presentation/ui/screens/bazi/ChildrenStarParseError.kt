/*
 * Stores the text ErrorCopy.parse builds from a parse exception as the children star error state.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableState
import com.evvorio.app.data.ErrorCopy
import com.evvorio.app.domain.model.ChildrenStarData

/** 儿女星解析失败分支。 */
internal fun childrenStarParseError(
    e: Exception,
    childrenState: MutableState<FetchState<ChildrenStarData>>
) {
    // Replaces the earlier state object in one assignment.
    childrenState.value = FetchState(error = ErrorCopy.parse(e))
}
