/*
 * Holds a match result's totals and per-pillar counts, with a nullable match list that callers
 * read through fetchMatches as a non-null list.
 */
package com.evvorio.app.domain.model

import kotlin.collections.emptyList

/**
 * 三合会局结果
 */
data class SanHeHuiResult(
    val allMatches: List<SanHeHuiMatch>? = null,
    val totalMatches: Int,
    val sanHeCount: Int,
    val sanHuiCount: Int,
    val yearPillarMatches: Int,
    val monthPillarMatches: Int,
    val dayPillarMatches: Int,
    val hourPillarMatches: Int,
    val interpretation: String? = null
) {
    fun fetchMatches(): List<SanHeHuiMatch> {
        // A null allMatches yields an empty list, so callers need no null check.
        return allMatches ?: emptyList()
    }
}
