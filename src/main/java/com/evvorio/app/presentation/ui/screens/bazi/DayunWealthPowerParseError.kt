/*
 * When run() is called, writes an error into the Dayun wealth-power fetch state for a response
 * that could not be parsed, with the wording taken from ErrorCopy.parse.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableState

import com.evvorio.app.data.ErrorCopy
import com.evvorio.app.domain.model.DayunWealthPowerData

/**
 * 大运财力响应解析出错：写入解析错误提示。
 */
internal class DayunWealthPowerParseError(
    private val e: Exception,
    private val dayunWpState: MutableState<FetchState<DayunWealthPowerData>>
) {
    fun run() {
        dayunWpState.value = FetchState(error = ErrorCopy.parse(e))
    }
}
