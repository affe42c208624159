package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableState

/**
 * Each call passes the state and true to setShowTimePicker.
 */
internal class ShowTimePickerOpener(private val showTimePickerState: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        setShowTimePicker(showTimePickerState, true)
    }
}
