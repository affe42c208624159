/*
 * Binds one date string to a date-click callback so it can be passed as a no-argument click
 * handler.
 */
package com.evvorio.app.presentation.ui.screens.karma

internal class CalendarHeatmapDateClick(
    private val onDateClick: (String) -> Unit,
    private val dateStr: String
) : () -> Unit {
    override fun invoke() {
        onDateClick(dateStr)
    }
}
