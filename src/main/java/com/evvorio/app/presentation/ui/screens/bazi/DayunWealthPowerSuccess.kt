/*
 * Stores the data from a successful Dayun wealth-power response in the shared fetch state,
 * replacing whatever value it held. Nothing is written until run() is called.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableState

import com.evvorio.app.domain.model.DayunWealthPowerData
import com.evvorio.app.domain.model.DayunWealthPowerResponse

/**
 * 大运财力请求成功：把返回的数据写入状态。
 */
internal class DayunWealthPowerSuccess(
    private val apiResponse: DayunWealthPowerResponse,
    private val dayunWpState: MutableState<FetchState<DayunWealthPowerData>>
) {
    fun run() {
        dayunWpState.value = FetchState(data = apiResponse.data)
    }
}
