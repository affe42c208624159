/*
 * Groups per-dayun details with a support flag, score and interpretation.
 */
package com.evvorio.app.domain.model

/**
 * Every field is nullable, so absent values arrive as null.
 */
data class DiaoHouDayunAnalysis(
    val dayunDetails: List<DiaoHouDayunDetail>?,
    val hasSupportPeriod: Boolean?,
    val dayunScore: Int?,
    val dayunInterpretation: String?
)
