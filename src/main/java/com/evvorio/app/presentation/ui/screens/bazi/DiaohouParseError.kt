/*
 * Writes a parse-failure message from ErrorCopy.parse into the Diaohou fetch state when run() is
 * called after the response could not be parsed.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableState

import com.evvorio.app.data.ErrorCopy
import com.evvorio.app.domain.model.DiaohouData

/**
 * 调候响应解析出错：写入解析错误提示。
 */
internal class DiaohouParseError(
    private val e: Exception,
    private val diaohouState: MutableState<FetchState<DiaohouData>>
) {
    fun run() {
        diaohouState.value = FetchState(error = ErrorCopy.parse(e))
    }
}
