package com.evvorio.app.presentation.ui.components

import androidx.compose.runtime.MutableIntState

/**
 * 减少月份
 */
class DecrementMonth(
    private val selectedMonth: MutableIntState,
    private val selectedYear: MutableIntState,
) {
    operator fun invoke() {
        if (selectedMonth.intValue > 1) selectedMonth.intValue--
        else {
            // January wraps to December of the previous year.
            selectedMonth.intValue = 12
            // At 1900 the month still wraps but the year stays, giving December 1900.
            if (selectedYear.intValue > 1900) selectedYear.intValue--
        }
    }
}
