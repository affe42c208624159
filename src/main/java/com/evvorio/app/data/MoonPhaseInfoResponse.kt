package com.evvorio.app.data

/**
 * 月亮信息 API 响应（今日月相速览）
 */
data class MoonPhaseInfoResponse(
    val moonAge: Double,
    val phase: String,
    val phaseChinese: String,
    val isNewMoon: Boolean,
    val isFullMoon: Boolean,
    val nextFullMoonDate: String,
    val nextNewMoonDate: String
)
