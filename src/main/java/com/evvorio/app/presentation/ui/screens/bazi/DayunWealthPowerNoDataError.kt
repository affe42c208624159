/*
 * Records a Dayun wealth-power fetch that returned no usable data, using the response's own
 * message when there is one.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableState

import com.evvorio.app.domain.model.DayunWealthPowerData
import com.evvorio.app.domain.model.DayunWealthPowerResponse

/**
 * 大运财力请求没有可用数据：写入接口消息或默认提示。
 */
internal class DayunWealthPowerNoDataError(
    private val apiResponse: DayunWealthPowerResponse?,
    private val dayunWpState: MutableState<FetchState<DayunWealthPowerData>>
) {
    fun run() {
        // A null response or a null message falls back to the fixed retry notice.
        dayunWpState.value = FetchState(error = apiResponse?.message ?: "数据暂时读不出来，请稍后重试")
    }
}
