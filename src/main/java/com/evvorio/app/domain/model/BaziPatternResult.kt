/*
 * Holds a pattern analysis: name, category, description, day master strength, reasoning, quality
 * and suggestions.
 */
package com.evvorio.app.domain.model

/**
 * Detail, suggestion list and element score may be null, while the other fields must always be
 * supplied.
 */
data class BaziPatternResult(
    val patternName: String,
    val patternCategory: String,
    val patternDescription: String,
    val dayMasterStrength: String,
    val dayMasterStrengthDetail: DayMasterStrengthDetail?,
    val yongshenSuggestions: List<YongshenSuggestion>?,
    val patternReasoning: String,
    val isSpecialPattern: Boolean,
    val patternQuality: String,
    val elementWuXingScore: ElementWuXingScore?
)
