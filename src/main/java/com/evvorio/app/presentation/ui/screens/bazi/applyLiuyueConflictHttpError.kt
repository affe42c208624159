/*
 * Writes an error-only FetchState for a failed liuyue conflict HTTP response, replacing the
 * previous state.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableState
import com.evvorio.app.data.ErrorCopy
import com.evvorio.app.domain.model.LiuyueConflictData
import okhttp3.Response

internal fun applyLiuyueConflictHttpError(
    response: Response,
    state: MutableState<FetchState<LiuyueConflictData>>,
) {
    // Only code 401 yields the fixed re-login text; other codes, such as 404, are passed to
    // ErrorCopy.http.
    state.value = FetchState(
        error = if (response.code == 401) "登录已过期，请重新登录" else ErrorCopy.http(response.code),
    )
}
