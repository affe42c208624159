/*
 * Carries a score summary of nullable fields: average, highest and lowest scores, the best and
 * worst dayun with their interpretations, favorable and unfavorable period lists, an overall level
 * and a suggestion.
 */
package com.evvorio.app.domain.model

data class DwpOverallScore(
    val averageScore: Int?,
    val highestScore: Int?,
    val lowestScore: Int?,
    val bestDayun: String?,
    val worstDayun: String?,
    val bestDayunInterpretation: String?,
    val worstDayunInterpretation: String?,
    val favorablePeriods: List<String>?,
    val unfavorablePeriods: List<String>?,
    val overallLevel: String?,
    val suggestion: String?,
)
