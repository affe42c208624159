/*
 * Maps the HTTP status of a failed Diaohou response to an error message and writes it into the
 * Diaohou fetch state.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableState

import com.evvorio.app.data.ErrorCopy
import com.evvorio.app.domain.model.DiaohouData

import okhttp3.Response

/**
 * 调候请求返回 HTTP 错误：401 提示重新登录，其余按状态码给出提示。
 */
internal class DiaohouHttpError(
    private val response: Response,
    private val diaohouState: MutableState<FetchState<DiaohouData>>
) {
    fun run() {
        // Only 401 gets the fixed re-login notice. Any other code, such as 500, is worded by
        // ErrorCopy.http.
        diaohouState.value = FetchState(error = when (response.code) {
            401 -> "登录已过期，请重新登录"
            else -> ErrorCopy.http(response.code)
        })
    }
}
