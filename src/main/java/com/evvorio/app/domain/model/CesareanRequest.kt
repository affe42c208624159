/*
 * Groups a date range, the mother's birth date and time, and baby gender, all as unchecked
 * strings.
 */
package com.evvorio.app.domain.model

data class CesareanRequest(
    val startDate: String,
    val endDate: String,
    val motherBirthDate: String,
    val motherBirthTime: String,
    val babyGender: String
)
