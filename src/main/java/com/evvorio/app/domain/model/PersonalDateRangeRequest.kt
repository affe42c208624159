/*
 * Date range plus birth date and time, all required; activity and gender default to null when
 * omitted.
 */
package com.evvorio.app.domain.model

data class PersonalDateRangeRequest(
    val startDate: String,
    val endDate: String,
    val birthDate: String,
    val birthTime: String,
    val activity: String? = null,
    val gender: String? = null
)
