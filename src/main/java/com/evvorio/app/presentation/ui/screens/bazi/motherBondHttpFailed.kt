/*
 * Turns an HTTP response's status code into a mother bond error: code 401 gets a fixed re-login
 * message, and every other code goes through ErrorCopy.http.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableState

import com.evvorio.app.data.ErrorCopy
import com.evvorio.app.domain.model.MotherBondData

import okhttp3.Response

internal fun motherBondHttpFailed(response: Response, motherState: MutableState<FetchState<MotherBondData>>) {
    motherState.value = FetchState(
        error = if (response.code == 401) "登录已过期，请重新登录" else ErrorCopy.http(response.code)
    )
}
