/*
 * Bundles a day master, a seal star element and three analysis results, all nullable.
 */
package com.evvorio.app.domain.model

data class MotherBondData(
    val dayMaster: DwpDayMaster?,
    val sealStarElement: String?,
    val sealStarAnalysis: LqSelfAnalysis?,
    val dayunGraveAnalysis: LqDayunGrave?,
    val overallEvaluation: LqOverallEval?
)
