/*
 * Records a business-level failure of the children star request as an error state.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableState
import com.evvorio.app.domain.model.ChildrenStarData
import com.evvorio.app.domain.model.ChildrenStarResponse

/** 儿女星业务错误分支。 */
internal fun childrenStarApiError(
    apiResponse: ChildrenStarResponse?,
    childrenState: MutableState<FetchState<ChildrenStarData>>
) {
    // Shows the server's message when there is one. A null response or null message shows a fixed
    // retry text instead.
    childrenState.value = FetchState(
        error = apiResponse?.message ?: "数据暂时读不出来，请稍后重试"
    )
}
