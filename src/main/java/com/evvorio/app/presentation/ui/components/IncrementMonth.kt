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
        else {
            // December wraps to January of the next year.
            selectedMonth.intValue = 1
            // At the currentYear + 1 ceiling the month still wraps while the year stays.
            if (selectedYear.intValue < currentYear + 1) selectedYear.intValue++
        }
    }
}
