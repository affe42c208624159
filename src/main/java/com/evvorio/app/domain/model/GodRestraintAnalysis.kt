package com.evvorio.app.domain.model

/**
 * 克制分析
 */
data class GodRestraintAnalysis(
    val hasRestraint: Boolean?,
    val restraintDetails: List<GodRestraintDetail>?,
    val totalPenalty: Int?,
    val interpretation: String?
)
