/*
 * Holds a target date plus optional birth date, time and gender, each defaulting to null.
 */
package com.evvorio.app.domain.model

data class DateSelectionReportRequest(
    val targetDate: String,
    val includePersonal: Boolean? = null,
    val birthDate: String? = null,
    val birthTime: String? = null,
    val gender: String? = null
)
