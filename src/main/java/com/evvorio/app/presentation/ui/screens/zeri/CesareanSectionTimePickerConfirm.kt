/*
 * Confirms the mother's time picker: it stores the picker's hour and minute as a LocalTime, then
 * hides the picker.
 */
package com.evvorio.app.presentation.ui.screens.zeri

import androidx.compose.material3.TimePickerState
import androidx.compose.runtime.MutableState
import java.time.LocalTime

internal class CesareanSectionTimePickerConfirm(
    private val timePickerState: TimePickerState,
    private val motherBirthTime: MutableState<LocalTime?>,
    private val showMotherTimePicker: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // For example, hour 14 and minute 5 give 14:05:00, and seconds are always zero.
        motherBirthTime.value = LocalTime.of(timePickerState.hour, timePickerState.minute)
        showMotherTimePicker.value = false
    }
}
