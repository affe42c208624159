package com.evvorio.app.domain.model

/**
 * 流月-大运冲突数据
 */
data class LiuyueConflictData(
    val dayMaster: DwpDayMaster?,
    val dayunAnalyses: List<LcDayunAnalysis>?,
    val summary: LcSummary?
)
