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
        else if (selectedYear.intValue > 1900) {
            // January wraps to December of the previous year.
            selectedMonth.intValue = 12
            // At 1900 the month stays at January, the lower bound.
            selectedYear.intValue--
        }
    }
}
