/*
 * Steps the shared selected year back by one, never below 1900.
 */
package com.evvorio.app.presentation.ui.components

import androidx.compose.runtime.MutableIntState

/**
 * 减少年份
 */
class DecrementYear(
    private val selectedYear: MutableIntState,
) {
    operator fun invoke() {
        // At 1900 the call does nothing, matching the lower bound SelectYear accepts.
        if (selectedYear.intValue > 1900) selectedYear.intValue--
    }
}
