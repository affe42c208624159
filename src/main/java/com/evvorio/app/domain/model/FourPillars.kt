package com.evvorio.app.domain.model

/**
 * 四柱信息
 */
data class FourPillars(
    val yearStem: String,
    val yearBranch: String,
    val monthStem: String,
    val monthBranch: String,
    val dayStem: String,
    val dayBranch: String,
    val hourStem: String,
    val hourBranch: String
)
