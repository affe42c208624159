package com.evvorio.app.domain.model

/**
 * 当年/当月流年信息
 */
data class LoveCurrentPeriodData(
    val year: Int?,
    val month: Int?,
    val stem: String?,
    val branch: String?,
    val stemBranch: String?
)
