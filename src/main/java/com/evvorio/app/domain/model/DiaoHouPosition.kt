/*
 * Plain data holder for one position in the climate analysis; every field is nullable, so missing
 * values stay null.
 */
package com.evvorio.app.domain.model

/**
 * Instances are listed in DiaoHouSelfAnalysis.diaoHouPositions.
 */
data class DiaoHouPosition(
    val position: String?,
    val pillar: String?,
    val godName: String?,
    val god: String?,
    val stemOrBranch: String?,
    val element: String?,
    val stem: Boolean?,
    val hasRoot: Boolean?,
    val rootDetail: String?,
    val positionWeight: Double?,
    val positionExplanation: String?,
    val interpretation: String?
)
