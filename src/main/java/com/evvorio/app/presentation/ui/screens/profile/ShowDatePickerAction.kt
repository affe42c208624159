/*
 * Sets the shared flag to true to request the date picker; nothing here sets it back to false.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.runtime.MutableState

/**
 * Shows the date picker.
 */
class ShowDatePickerAction(private val showDatePicker: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showDatePicker.value = true
    }
}
