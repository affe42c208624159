package com.evvorio.app.domain.model

/**
 * 大运财富分析数据
 */
data class DayunWealthPowerData(
    val dayMaster: DwpDayMaster?,
    val analysisType: String?,
    val targetElement: String?,
    val patternInfo: DwpPatternInfo?,
    val dayunAnalyses: List<DwpDayunAnalysis>?,
    val overallScore: DwpOverallScore?
)
