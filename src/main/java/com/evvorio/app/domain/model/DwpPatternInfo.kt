/*
 * Carries a pattern description of nullable fields: name, category and quality, day master
 * strength as text and as a score, flags for wealth, power, food, print and special patterns,
 * whether wealth and power are favorable, and a bonus factor and base score.
 */
package com.evvorio.app.domain.model

data class DwpPatternInfo(
    val patternName: String?,
    val patternCategory: String?,
    val patternQuality: String?,
    val dayMasterStrength: String?,
    val dayMasterStrengthScore: Int?,
    val isWealthPattern: Boolean?,
    val isPowerPattern: Boolean?,
    val isFoodPattern: Boolean?,
    val isPrintPattern: Boolean?,
    val isSpecialPattern: Boolean?,
    val wealthIsFavorable: Boolean?,
    val powerIsFavorable: Boolean?,
    val wealthPowerRelation: String?,
    val patternBonusFactor: Double?,
    val patternBaseScore: Int?,
    val interpretation: String?,
)
