/*
 * Holds a love-marriage assessment with level, score, factor lists and advice; every field
 * nullable.
 */
package com.evvorio.app.data

data class LoveMarriageSummary(
    val overallLevel: String?,
    val score: Int?,
    val favorableFactors: List<String>?,
    val unfavorableFactors: List<String>?,
    val suggestion: String?,
    val timingAnalysis: String?
)
