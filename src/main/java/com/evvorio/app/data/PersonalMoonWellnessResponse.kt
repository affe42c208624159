/*
 * Holds a personalized moon-phase wellness result: an optional base wellness response plus
 * element-based health, diet, emotion and tea adjustments, cautions and a score.
 */
package com.evvorio.app.data

/**
 * Every property has a default, so Kotlin callers can set only the fields they know; unset text is
 * empty, lists are empty and the score is zero.
 */
data class PersonalMoonWellnessResponse(
    val baseWellness: MoonWellnessResponse? = null,
    val dayMasterElement: String = "",
    val dayMasterElementChinese: String = "",
    val phaseElementRelation: String = "",
    val phaseElementRelationLabel: String = "",
    val personalHealthAdjustment: String = "",
    val personalDietaryAdjustment: String = "",
    val personalEmotionAdjustment: String = "",
    val personalTeaRecommendation: String = "",
    val personalCautions: List<String> = emptyList(),
    val wellnessScore: Int = 0,
    val wellnessScoreLabel: String = "",
)
