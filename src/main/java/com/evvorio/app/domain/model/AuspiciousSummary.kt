package com.evvorio.app.domain.model

/**
 * 吉凶汇总：吉门/凶门的数量与名称，以及吉星/凶星的数量（均可为空）。
 */
data class AuspiciousSummary(
    val auspiciousDoorCount: Int?,
    val inauspiciousDoorCount: Int?,
    val auspiciousDoors: List<String>?,
    val inauspiciousDoors: List<String>?,
    val auspiciousStarCount: Int?,
    val inauspiciousStarCount: Int?
)
