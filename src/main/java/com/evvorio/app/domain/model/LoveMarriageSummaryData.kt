package com.evvorio.app.domain.model

/**
 * 婚恋概要数据
 */
data class LoveMarriageSummaryData(
    val overallLevel: String?,
    val score: Int?,
    val favorableFactors: List<String>?,
    val unfavorableFactors: List<String>?,
    val suggestion: String?,
    val timingAnalysis: String?,
    val currentYear: LoveCurrentPeriodData? = null,
    val currentMonth: LoveCurrentPeriodData? = null
)
