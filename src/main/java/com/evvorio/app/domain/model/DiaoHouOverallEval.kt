/*
 * Carries an overall evaluation: an integer score, a level, several text fields and a missing god
 * element.
 */
package com.evvorio.app.domain.model

data class DiaoHouOverallEval(
    val totalScore: Int?,
    val level: String?,
    val overallDescription: String?,
    val fortuneHint: String?,
    val suggestion: String?,
    val missingGodElement: String?,
    val personalizedAdvice: String?
)
