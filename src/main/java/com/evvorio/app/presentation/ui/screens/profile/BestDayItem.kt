/*
 * Builds one fixed-width best-day card for a lazy list item. It shortens the day's date for the
 * header and wires a click that stores the day in the shared selection state.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.evvorio.app.data.BestDay
import com.evvorio.app.presentation.ui.components.InkCard
import com.evvorio.app.presentation.ui.components.InkCardVariant
import com.evvorio.app.presentation.ui.theme.InkWashColors

@Composable
fun LazyItemScope.BestDayItem(
    items: List<BestDay>,
    index: Int,
    selectedDay: MutableState<BestDay?>,
    colors: InkWashColors,
) {
    // Throws if index lies outside items, so the index must come from this same list.
    val day = items.get(index)
    // Shows month/day when the date has three parts, otherwise the raw date
    val parts = day.date.orEmpty().split("-", ".")
    // A null date becomes an empty string whose split has one part, so monthDay is empty. With
    // four or more parts, only the second and third are used: x.y.z gives y/z.
    val monthDay = if (parts.size >= 3) "${parts[1]}/${parts[2]}" else day.date.orEmpty()

    InkCard(
        modifier = Modifier.width(110.dp),
        variant = InkCardVariant.Standard,
        onClick = remember(selectedDay, day) { SelectBestDayAction(day, selectedDay) },
    ) {
        BestDayCardContent(colors, monthDay, day)
    }
}
