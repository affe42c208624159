/*
 * Action that sets the shared flag to true, and this action never sets it back to false.
 */
package com.evvorio.app.presentation.ui.screens.zeri

import androidx.compose.runtime.MutableState

internal class ShowMotherTimePickerAction(
    private val showMotherTimePicker: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        showMotherTimePicker.value = true
    }
}
