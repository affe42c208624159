package com.evvorio.app.domain.model

/**
 * 奇门遁甲当前摘要响应。
 */
data class QimenCurrentSummaryResponse(
    val code: Int,
    val message: String?,
    val data: QimenCurrentSummary?
)
