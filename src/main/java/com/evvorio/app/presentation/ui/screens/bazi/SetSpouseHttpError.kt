/*
 * Turns a failed HTTP response into a message-only spouse FetchState: status 401 gets a fixed
 * re-login prompt, and any other code gets ErrorCopy.http's text for that code.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableState
import com.evvorio.app.data.ErrorCopy
import com.evvorio.app.domain.model.SpouseStarData
import okhttp3.Response

internal fun setSpouseHttpError(
    state: MutableState<FetchState<SpouseStarData>>,
    response: Response,
) {
    state.value = FetchState(
        message = if (response.code == 401) "登录已过期，请重新登录" else ErrorCopy.http(response.code),
    )
}
