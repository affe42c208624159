/*
 * Carries one hexagram's moving-yao reading: per-yao analyses, current, past and future text,
 * overall advice, the changed hexagram, three related hexagrams, a category and a timestamp.
 */
package com.evvorio.app.data

/**
 * Every field is nullable and has no default, so each argument must be supplied, passing null
 * where a value is absent.
 */
data class YaoProgressData(
    val hexagram: HexagramDetail?,
    val movingYaoPosition: Int?,
    val movingYaoName: String?,
    val yaoAnalyses: List<YaoAnalysis>?,
    val currentStatus: String?,
    val currentFortune: String?,
    val currentAdvice: String?,
    val pastSummary: String?,
    val pastTrend: String?,
    val futureSummary: String?,
    val futureTrend: String?,
    val overallProgression: String?,
    val overallAdvice: List<OverallAdviceItem>?,
    val changedHexagram: ChangedHexagramInfo?,
    val tiYongAnalysis: String?,
    val yaoRelationships: String?,
    val huGua: RelatedHexagram?,
    val cuoGua: RelatedHexagram?,
    val zongGua: RelatedHexagram?,
    val category: String?,
    val timestamp: Long?
)
