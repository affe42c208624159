package com.evvorio.app.domain.model

/**
 * 大运财富分析响应
 */
data class DayunWealthPowerResponse(
    val code: Int,
    val message: String?,
    val data: DayunWealthPowerData?
)
