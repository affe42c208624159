/*
 * Hides the time picker by setting the shared visibility flag to false, without touching any time
 * state.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.runtime.MutableState

internal class TimePickerCancelAction(
    private val showTimePicker: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showTimePicker.value = false
    }
}
