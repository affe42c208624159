package com.evvorio.app.presentation.ui.components

import androidx.compose.runtime.MutableIntState

/**
 * 增加月份
 */
class IncrementMonth(
    private val currentYear: Int,
    private val selectedMonth: MutableIntState,
    private val selectedYear: MutableIntState,
) {
    operator fun invoke() {
        if (selectedMonth.intValue < 12) selectedMonth.intValue++
        else if (selectedYear.intValue < currentYear + 1) {
            // December wraps to January of the next year.
            selectedMonth.intValue = 1
            // At the currentYear + 1 ceiling the month stays at December, the upper bound.
            selectedYear.intValue++
        }
    }
}
