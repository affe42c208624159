package com.evvorio.app.data

/**
 * 感情/婚恋 API 请求参数
 */
data class LoveMarriageRequest(
    val yearStem: String,
    val yearBranch: String,
    val monthStem: String,
    val monthBranch: String,
    val dayStem: String,
    val dayBranch: String,
    val hourStem: String,
    val hourBranch: String,
    val gender: String,
    val category: String? = "LOVE_MARRIAGE"
)
