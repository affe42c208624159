package com.evvorio.app.domain.model

/**
 * 奇门遁甲当前时辰摘要。
 */
data class QimenCurrentSummary(
    val currentHourBranch: String?,
    val timeRange: String?,
    val nextHourChange: String?,
    val yinYang: String?,
    val basePattern: Int?,
    val auspiciousLevel: Int?,
    val auspiciousDoors: List<QimenAuspiciousDoor>?,
    val bestSuggestion: String?
)
