/*
 * Builds the chosen date from the shared year and month state plus a fixed day, hands it to the
 * callback, then dismisses.
 */
package com.evvorio.app.presentation.ui.components

import androidx.compose.runtime.MutableIntState
import java.time.LocalDate

/**
 * 确认选择
 */
class ConfirmSelection(
    private val safeDay: Int,
    private val onDateSelected: (LocalDate) -> Unit,
    private val onDismiss: () -> Unit,
    private val selectedYear: MutableIntState,
    private val selectedMonth: MutableIntState,
) {
    operator fun invoke() {
        // LocalDate.of throws DateTimeException for an invalid day, so safeDay must fit the month:
        // year non-leap, month 2, day 29 fails before onDismiss runs.
        onDateSelected(LocalDate.of(selectedYear.intValue, selectedMonth.intValue, safeDay))
        onDismiss()
    }
}
