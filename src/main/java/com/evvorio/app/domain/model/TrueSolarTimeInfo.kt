/*
 * Groups a standard time and its true solar time with the correction minutes, longitude, date
 * offset and whether the time period changed.
 */
package com.evvorio.app.domain.model

data class TrueSolarTimeInfo(
    val standardTime: String? = null,
    val trueSolarTime: String? = null,
    val correctionMinutes: Double = 0.0,
    val correctedTimePeriod: String? = null,
    val timePeriodChanged: Boolean = false,
    val longitude: Double = 0.0,
    val dateOffset: Int = 0
)
