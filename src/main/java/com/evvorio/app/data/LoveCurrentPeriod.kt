package com.evvorio.app.data

/**
 * 当前时间（流年/流月）
 */
data class LoveCurrentPeriod(
    val year: Int?,
    val month: Int?,
    val stem: String?,
    val branch: String?,
    val stemBranch: String?
)
