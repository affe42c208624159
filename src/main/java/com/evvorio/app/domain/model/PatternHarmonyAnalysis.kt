/*
 * Carries one immutable result whose nullable fields may each be absent.
 */
package com.evvorio.app.domain.model

data class PatternHarmonyAnalysis(
    val harmony: Boolean?,
    val conflict: Boolean?,
    val diaohouGodElement: String?,
    val patternFavorable: String?,
    val score: Int?,
    val interpretation: String?
)
