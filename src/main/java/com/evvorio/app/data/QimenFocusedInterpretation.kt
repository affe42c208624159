package com.evvorio.app.data

/**
 * 奇门聚焦解读数据
 */
data class QimenFocusedInterpretation(
    val category: String?,
    val timeScope: String?,
    val timeExpression: String?,
    val primaryDoor: String?,
    val primaryStar: String?,
    val matchedPalaces: List<QimenMatchedPalace>?,
    val interpretationGuide: String?,
    val overallScore: Int? = null,
    val normalizedScore: Int? = null,
    val verdict: String? = null,
    // 值符、值使
    val zhiFuPalace: String? = null,
    val zhiFuVitality: String? = null,
    val zhiShiPalace: String? = null,
    val zhiShiVitality: String? = null
)
