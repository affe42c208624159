/*
 * Wraps a MutableIntState as an (Int) -> Unit callback that stores each given index into it.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.runtime.MutableIntState

internal class SelectedDayunIndexSetter(
        private val selectedDayunIndex: MutableIntState
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        selectedDayunIndex.intValue = index
    }
}
