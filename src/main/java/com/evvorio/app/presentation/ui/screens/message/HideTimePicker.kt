package com.evvorio.app.presentation.ui.screens.message

import androidx.compose.runtime.MutableState

/** Cancel button action: dismiss time picker dialog. */
internal class HideTimePicker(
    private val showTimePicker: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Only closes the dialog. Preferences and the chosen field are not changed.
        showTimePicker.value = false
    }
}
