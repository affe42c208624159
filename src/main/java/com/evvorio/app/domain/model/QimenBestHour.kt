/*
 * Holds one recommended hour's branch, time range, rating, door and suggestion.
 */
package com.evvorio.app.domain.model

data class QimenBestHour(
    val hourBranch: String?,
    val timeRange: String?,
    val auspiciousLevel: Int?,
    val level: String?,
    val bestDoor: String?,
    val suggestion: String?
)
