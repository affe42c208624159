/*
 * Writes a fixed month into the shared selected-month state.
 */
package com.evvorio.app.presentation.ui.components

import androidx.compose.runtime.MutableIntState

/**
 * 选择月份
 */
class SelectMonth(
    private val month: Int,
    private val selectedMonth: MutableIntState,
) {
    operator fun invoke() {
        // There is no range check here, so the caller must pass a month from 1 to 12.
        selectedMonth.intValue = month
    }
}
