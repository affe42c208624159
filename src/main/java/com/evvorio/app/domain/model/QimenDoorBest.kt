/*
 * Holds nullable string fields for one door's best hour branch, time range, palace and direction.
 */
package com.evvorio.app.domain.model

data class QimenDoorBest(
    val doorName: String?,
    val bestHourBranch: String?,
    val bestTimeRange: String?,
    val bestPalace: String?,
    val bestDirection: String?
)
