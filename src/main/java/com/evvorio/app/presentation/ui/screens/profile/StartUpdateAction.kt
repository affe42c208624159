/*
 * Sets the shared updating flag, which switches the save button to its loader.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.runtime.MutableState

internal class StartUpdateAction(
    private val isUpdating: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        isUpdating.value = true
    }
}
