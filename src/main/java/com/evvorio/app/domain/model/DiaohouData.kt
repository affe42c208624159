package com.evvorio.app.domain.model

/**
 * 调候分析主结构。
 */
data class DiaohouData(
    val dayMaster: DwpDayMaster?,
    val monthClimate: MonthClimate?,
    val diaoHouGod: DiaoHouGod?,
    val selfAnalysis: DiaoHouSelfAnalysis?,
    val dayunAnalysis: DiaoHouDayunAnalysis?,
    val godRestraintAnalysis: GodRestraintAnalysis?,
    val patternHarmonyAnalysis: PatternHarmonyAnalysis?,
    val overallEvaluation: DiaoHouOverallEval?
)
