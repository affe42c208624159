/*
 * Hides the mother's time picker and leaves any birth time already stored unchanged.
 */
package com.evvorio.app.presentation.ui.screens.zeri

import androidx.compose.runtime.MutableState

internal class CesareanSectionTimePickerDismiss(
    private val showMotherTimePicker: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showMotherTimePicker.value = false
    }
}
