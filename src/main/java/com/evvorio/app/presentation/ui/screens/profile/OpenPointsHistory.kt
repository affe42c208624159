/*
 * Sets the shared flag to true to request the points history; nothing here clears it.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.runtime.MutableState

/**
 * Shows the points history.
 */
class OpenPointsHistory(private val showPointsHistory: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showPointsHistory.value = true
    }
}
