/*
 * Bundles stem and branch strings for year, month, day and hour, plus a birth date string.
 */
package com.evvorio.app.domain.model

data class DiaohouRequest(
    val yearStem: String,
    val yearBranch: String,
    val monthStem: String,
    val monthBranch: String,
    val dayStem: String,
    val dayBranch: String,
    val hourStem: String,
    val hourBranch: String,
    val birthDate: String,
)
