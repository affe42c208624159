/*
 * Turns an IOException from the Dayun wealth-power request into a message via ErrorCopy.network
 * and writes it into the shared fetch state when run() is called.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableState

import com.evvorio.app.data.ErrorCopy
import com.evvorio.app.domain.model.DayunWealthPowerData

import java.io.IOException

/**
 * 大运财力请求网络出错：写入网络错误提示。
 */
internal class DayunWealthPowerNetworkError(
    private val e: IOException,
    private val dayunWpState: MutableState<FetchState<DayunWealthPowerData>>
) {
    fun run() {
        dayunWpState.value = FetchState(error = ErrorCopy.network(e))
    }
}
