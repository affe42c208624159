/*
 * Handles confirming the time picker: it copies the picker's hour and minute into the shared
 * birth-time state, marks that time as known, then hides the picker.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.material3.TimePickerState
import androidx.compose.runtime.MutableState
import java.time.LocalTime

internal class TimePickerConfirmAction(
    private val timePickerState: TimePickerState,
    private val birthTime: MutableState<LocalTime>,
    private val birthTimeKnown: MutableState<Boolean>,
    private val showTimePicker: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Seconds are always zero here, so hour 14 and minute 5 give 14:05:00.
        birthTime.value = LocalTime.of(timePickerState.hour, timePickerState.minute)
        birthTimeKnown.value = true
        showTimePicker.value = false
    }
}
