package com.evvorio.app.domain.model

/**
 * 女性十天干诗歌 - 请求
 */
data class FemaleTenStemPoetryRequest(
    val yearStem: String,
    val yearBranch: String,
    val monthStem: String,
    val monthBranch: String,
    val dayStem: String,
    val dayBranch: String,
    val hourStem: String,
    val hourBranch: String,
    val gender: String
)
