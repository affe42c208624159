/*
 * Confirm handler that turns the stored start hour into a LocalTime and passes it on.
 */
package com.evvorio.app.presentation.ui.screens.hehun

import androidx.compose.runtime.MutableIntState
import java.time.LocalTime

/** 确认所选时辰，以其起始整点回调。 */
class HehunTimeSelector(
    private val onTimeSelected: (LocalTime) -> Unit,
    private val selectedHour: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        // Hour 23 yields 23:00, and LocalTime.of throws if the value is outside 0 to 23.
        onTimeSelected(LocalTime.of(selectedHour.intValue, 0))
    }
}
