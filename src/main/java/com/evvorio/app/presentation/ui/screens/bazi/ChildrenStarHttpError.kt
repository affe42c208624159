/*
 * Turns an unsuccessful HTTP response for the children star request into an error state.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableState
import com.evvorio.app.data.ErrorCopy
import com.evvorio.app.domain.model.ChildrenStarData
import okhttp3.Response

/** 儿女星 HTTP 失败分支。 */
internal fun childrenStarHttpError(
    response: Response,
    childrenState: MutableState<FetchState<ChildrenStarData>>
) {
    // Status 401 gets a fixed re-login message. Every other code is mapped through ErrorCopy.http.
    childrenState.value = FetchState(
        error = if (response.code == 401) {
            "登录已过期，请重新登录"
        } else {
            ErrorCopy.http(response.code)
        }
    )
}
