/*
 * Maps an HTTP response onto the pattern state and also keeps a separate flag recording whether
 * the failure was a 401.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableState

import com.evvorio.app.data.ErrorCopy
import com.evvorio.app.domain.model.BaziPatternResult

import okhttp3.Response

internal fun patternHttpFailed(
    response: Response,
    isPatternAuthError: MutableState<Boolean>,
    patternState: MutableState<FetchState<BaziPatternResult>>,
) {
    // A 401 sets the flag and a fixed re-login message instead of ErrorCopy's text.
    if (response.code == 401) {
        isPatternAuthError.value = true
        patternState.value = FetchState(error = "登录已过期，请重新登录")
    } else {
        // Clearing the flag keeps a 401 from an earlier call from lingering once another code
        // arrives.
        isPatternAuthError.value = false
        patternState.value = FetchState(error = ErrorCopy.http(response.code))
    }
}
