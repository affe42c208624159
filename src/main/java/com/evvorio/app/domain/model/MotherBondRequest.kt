/*
 * Bundles stem and branch strings for year, month, day and hour with a birth date.
 */
package com.evvorio.app.domain.model

/**
 * Omitting dayunCount gives 10, while passing null explicitly keeps it null.
 */
data class MotherBondRequest(
    val yearStem: String,
    val yearBranch: String,
    val monthStem: String,
    val monthBranch: String,
    val dayStem: String,
    val dayBranch: String,
    val hourStem: String,
    val hourBranch: String,
    val birthDate: String,
    val dayunCount: Int? = 10
)
