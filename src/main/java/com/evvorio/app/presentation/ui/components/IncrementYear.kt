/*
 * Steps the shared selected year forward by one, capped one year past currentYear.
 */
package com.evvorio.app.presentation.ui.components

import androidx.compose.runtime.MutableIntState

/**
 * 增加年份
 */
class IncrementYear(
    private val currentYear: Int,
    private val selectedYear: MutableIntState,
) {
    operator fun invoke() {
        // The ceiling is currentYear + 1, the same upper bound SelectYear enforces; at that year
        // the call is a no-op.
        if (selectedYear.intValue < currentYear + 1) selectedYear.intValue++
    }
}
