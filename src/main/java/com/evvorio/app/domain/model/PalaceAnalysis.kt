/*
 * Holds the analysis for a single palace as an immutable value with no logic of its own, and every
 * property is nullable, so callers must handle any missing entry.
 */
package com.evvorio.app.domain.model

/**
 * As a data class it gets value equality, copy and toString over all properties, and since none
 * has a default, each must be passed.
 */
data class PalaceAnalysis(
    val palaceName: String?,
    val palaceIndex: Int?,
    val palaceElement: String?,
    val tianPanStem: String?,
    val diPanStem: String?,
    val stemCombo: String?,
    val stemComboName: String?,
    val stemComboScore: Int?,
    val stemRelation: String?,
    val door: String?,
    val doorElement: String?,
    val doorAuspicious: Boolean?,
    val doorFortune: String?,
    val doorPalaceRelation: String?,
    val star: String?,
    val starElement: String?,
    val starAuspicious: Boolean?,
    val starFortune: String?,
    val starPalaceRelation: String?,
    val spirit: String?,
    val spiritFortune: String?,
    val kong: Boolean?,
    val ma: Boolean?,
    val vitalityScore: Int?,
    val vitalityDesc: String?,
    val doorTrapped: Boolean?
)
