/*
 * When run() is called, writes a network-error message into the Diaohou fetch state for a request
 * that failed with an IOException. ErrorCopy.network builds the message.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableState

import com.evvorio.app.data.ErrorCopy
import com.evvorio.app.domain.model.DiaohouData

import java.io.IOException

/**
 * 调候请求网络出错：写入网络错误提示。
 */
internal class DiaohouNetworkError(
    private val e: IOException,
    private val diaohouState: MutableState<FetchState<DiaohouData>>
) {
    fun run() {
        diaohouState.value = FetchState(error = ErrorCopy.network(e))
    }
}
