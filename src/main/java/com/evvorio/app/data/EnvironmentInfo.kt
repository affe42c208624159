package com.evvorio.app.data

/**
 * 环境建议信息
 */
data class EnvironmentInfo(
    val luckyColors: List<String> = emptyList(),
    val direction: String = "",
    val directionAdvice: String = "",
    val scent: String = "",
    val musicStyle: String = "",
    val homeAdjustment: String = ""
)
