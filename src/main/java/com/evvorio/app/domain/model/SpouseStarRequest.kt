/*
 * Bundles the four pillars' stems and branches with birth date and gender.
 */
package com.evvorio.app.domain.model

/**
 * Only dayunCount may be omitted, and it then defaults to 10.
 */
data class SpouseStarRequest(
    val yearStem: String,
    val yearBranch: String,
    val monthStem: String,
    val monthBranch: String,
    val dayStem: String,
    val dayBranch: String,
    val hourStem: String,
    val hourBranch: String,
    val birthDate: String,
    val gender: String,
    val dayunCount: Int? = 10
)
