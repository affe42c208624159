/*
 * Maps an HTTP response's status code to an error FetchState for XingChongHeHai results.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableState

import com.evvorio.app.data.ErrorCopy
import com.evvorio.app.domain.model.XingChongHeHaiResult

import okhttp3.Response

internal fun applyXchhHttpError(
    response: Response,
    state: MutableState<FetchState<XingChongHeHaiResult>>,
) {
    // Only the status code is passed on, and the response body is not read here.
    state.value = FetchState(error = ErrorCopy.http(response.code))
}
