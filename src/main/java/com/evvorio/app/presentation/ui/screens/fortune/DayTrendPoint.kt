/*
 * One day's integer score keyed by its calendar date, a single point in a trend series.
 */
package com.evvorio.app.presentation.ui.screens.fortune

import java.time.LocalDate

data class DayTrendPoint(
    val date: LocalDate,
    val score: Int
)
