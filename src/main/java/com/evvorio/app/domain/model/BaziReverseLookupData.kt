/*
 * Carries a reverse lookup result: the pillars searched, a year range, a match count and the
 * matches.
 */
package com.evvorio.app.domain.model

/**
 * Every field has a default, so an empty instance reads as invalid with no matches.
 */
data class BaziReverseLookupData(
    val valid: Boolean = false,
    val validationMessage: String? = null,
    val yearPillar: String? = null,
    val monthPillar: String? = null,
    val dayPillar: String? = null,
    val hourPillar: String? = null,
    val fromYear: Int? = null,
    val toYear: Int? = null,
    val totalMatches: Int? = null,
    val matches: List<BaziReverseLookupMatch>? = null
)
