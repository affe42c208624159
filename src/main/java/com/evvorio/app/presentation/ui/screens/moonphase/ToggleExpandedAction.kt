/*
 * A callback that flips the shared Boolean state each time it runs, e.g. true becomes false.
 */
package com.evvorio.app.presentation.ui.screens.moonphase

import androidx.compose.runtime.MutableState

internal class ToggleExpandedAction(private val expandedState: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        expandedState.value = !expandedState.value
    }
}
