/*
 * Plain data holder for the selfAnalysis part of DiaohouData.
 */
package com.evvorio.app.domain.model

/**
 * All fields are nullable, including the list of DiaoHouPosition entries.
 */
data class DiaoHouSelfAnalysis(
    val climateStatus: String?,
    val isBalanced: Boolean?,
    val balanced: Boolean?,
    val hasPrimaryGod: Boolean?,
    val hasSecondaryGod: Boolean?,
    val hasAuxiliaryGod: Boolean?,
    val selfScore: Int?,
    val diaoHouPositions: List<DiaoHouPosition>?,
    val selfInterpretation: String?
)
