/*
 * Collects one analysis result in which every part may be null, and the summary defaults to null
 * when omitted.
 */
package com.evvorio.app.domain.model

data class ChildrenStarData(
    val dayMaster: DwpDayMaster?,
    val gender: String?,
    val analysisType: String?,
    val childrenStarElement: String?,
    val selfAnalysis: LqSelfAnalysis?,
    val dayunProsperAnalysis: LqDayunProsper?,
    val overallEvaluation: LqOverallEval?,
    val childrenSummary: ChildrenSummaryData? = null
)
