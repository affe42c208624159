/*
 * Sets the shared selected year to a target year only when it lies within the allowed range.
 */
package com.evvorio.app.presentation.ui.components

import androidx.compose.runtime.MutableIntState

/**
 * 选择年份
 */
class SelectYear(
    private val targetYear: Int,
    private val currentYear: Int,
    private val selectedYear: MutableIntState,
) {
    operator fun invoke() {
        // Years outside 1900 through currentYear + 1 are ignored silently, leaving the previous
        // selection in place.
        if (targetYear in 1900..(currentYear + 1)) selectedYear.intValue = targetYear
    }
}
