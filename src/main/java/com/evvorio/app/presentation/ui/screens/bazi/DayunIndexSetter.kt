package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableIntState

/**
 * Passes the given index unchanged, with the state, to setSelectedDayunIndex.
 */
internal class DayunIndexSetter(private val selectedDayunIndexState: MutableIntState) : (Int) -> Unit {
    override fun invoke(i: Int) {
        setSelectedDayunIndex(selectedDayunIndexState, i)
    }
}
