/*
 * Writes an error-only FetchState for a failed dynamic bazi HTTP response, replacing the previous
 * state.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableState
import com.evvorio.app.data.ErrorCopy
import com.evvorio.app.domain.model.DynamicBaziData
import okhttp3.Response

internal fun applyDynamicBaziHttpError(
    response: Response,
    state: MutableState<FetchState<DynamicBaziData>>,
) {
    // Code 401 gets a fixed re-login message; any other code, such as 500, is turned into text by
    // ErrorCopy.http.
    state.value = FetchState(
        error = if (response.code == 401) "登录已过期，请重新登录" else ErrorCopy.http(response.code),
    )
}
