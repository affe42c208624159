/*
 * Holds one matched palace result as an immutable value with no logic of its own, so any checks or
 * scoring happen wherever it is built or read.
 */
package com.evvorio.app.data

/**
 * Every property is nullable, so readers must handle null for each one. The twelve properties up
 * to reasons have no defaults and must be passed on construction, while the rest default to null
 * and can be omitted. Being a data class, equality and copy compare and carry all of these
 * properties.
 */
data class QimenMatchedPalace(
    val palaceName: String?,
    val matchType: String?,
    val matchedDoor: String?,
    val matchedStar: String?,
    val tianPanStem: String?,
    val diPanStem: String?,
    val star: String?,
    val spirit: String?,
    val kong: Boolean?,
    val ma: Boolean?,
    val rest: String?,
    val reasons: List<String>?,
    
    // Vitality fields
    val doorElement: String? = null,
    val starElement: String? = null,
    val palaceElement: String? = null,
    val doorPalaceRelation: String? = null,
    val starPalaceRelation: String? = null,
    val vitalityScore: Int? = null,
    val vitalityDesc: String? = null,
    
    // Pattern fields
    val patterns: List<String>? = null,
    val patternDesc: String? = null,
    
    // Stem combination fields
    val stemCombo: String? = null,
    val stemComboName: String? = null,
    val stemRelation: String? = null,
    val stemComboScore: Int? = null,
    
    // Spirit fortune fields
    val spiritFortune: String? = null,
    val spiritEffect: String? = null,
    
    // Door status fields
    val doorTrapped: Boolean? = null,
    
    // Host-guest analysis fields
    val hostGuestRelation: String? = null,
    val hostGuestAdvantage: String? = null,
    val hostGuestStrategy: String? = null
)
