package com.evvorio.app.domain.model

/**
 * 大运财富分析请求
 */
data class DayunWealthPowerRequest(
    val yearStem: String,
    val yearBranch: String,
    val monthStem: String,
    val monthBranch: String,
    val dayStem: String,
    val dayBranch: String,
    val hourStem: String,
    val hourBranch: String,
    val birthDate: String,
    val gender: String,
    val dayunCount: Int? = 10
)
