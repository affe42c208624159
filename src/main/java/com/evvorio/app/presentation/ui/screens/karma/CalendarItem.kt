/*
 * Shows the karma calendar heatmap and stores each tapped date in the caller-owned
 * selectedCalendarDate state.
 */
package com.evvorio.app.presentation.ui.screens.karma

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun CalendarItem(calendar: com.evvorio.app.data.KarmaCalendar, selectedCalendarDate: MutableState<String?>) {
    CalendarHeatmap(
        calendar = calendar,
        onDateClick = { selectedCalendarDate.value = it }
    )

}
