/*
 * Combines the hour and minute states into one LocalTime for the confirm callback.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableIntState
import java.time.LocalTime

internal fun confirmTime(
    onConfirm: (LocalTime) -> Unit,
    hour: MutableIntState,
    minute: MutableIntState,
) {
    // LocalTime.of throws if the hour is outside 0–23 or the minute is outside 0–59.
    onConfirm(LocalTime.of(hour.intValue, minute.intValue))
}
