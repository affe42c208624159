package com.evvorio.app.domain.model

/**
 * 流月冲合查询请求
 */
data class LiuyueConflictRequest(
    val yearStem: String,
    val yearBranch: String,
    val monthStem: String,
    val monthBranch: String,
    val dayStem: String,
    val dayBranch: String,
    val hourStem: String,
    val hourBranch: String,
    val birthDate: String,
    val dayunCount: Int? = 10  // 大运数量
)
