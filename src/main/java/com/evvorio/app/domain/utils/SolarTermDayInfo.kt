/*
 * Holds a solar-term label for display and whether it falls today.
 */
package com.evvorio.app.domain.utils

data class SolarTermDayInfo(
    val display: String,
    val isToday: Boolean
)
