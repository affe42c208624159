/*
 * Builds a chart for the present moment, creating a new calculator on every call.
 */
package com.evvorio.app.presentation.ui.screens.liuren

import com.evvorio.app.calculation.LiurenCalculator
import com.evvorio.app.domain.model.LiurenChart
import java.time.LocalDate
import java.time.LocalTime

internal fun calculateLiurenChart(): LiurenChart {
    val calculator = LiurenCalculator()
    // Both values come from the system clock in the default time zone.
    return calculator.calculate(LocalDate.now(), LocalTime.now())
}
