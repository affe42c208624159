/*
 * Groups nullable climate details for a month branch, pairing a numeric severity with its text
 * description.
 */
package com.evvorio.app.domain.model

data class MonthClimate(
    val monthBranch: String?,
    val season: String?,
    val climateType: String?,
    val climateDescription: String?,
    val severity: Int?,
    val severityDescription: String?
)
