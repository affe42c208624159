/*
 * Carries four stem and branch pairs, the birth date and gender; dayunCount is 10 unless passed,
 * and it accepts null.
 */
package com.evvorio.app.domain.model

data class ChildrenStarRequest(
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
