package com.evvorio.app.presentation.ui.screens.asterism

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.evvorio.app.data.CelestialSignResponse
import com.evvorio.app.domain.utils.SiXiang

/**
 * Reading intValue directly keeps the index unboxed.
 */
private fun readMansionIndex(state: MutableIntState): Int = state.intValue

private fun setXiang(state: MutableState<SiXiang>, value: SiXiang) {
    state.value = value
}

/**
 * Null is stored as given, and every reader of this state recomposes after a changed value.
 */
private fun setResponse(state: MutableState<CelestialSignResponse?>, value: CelestialSignResponse?) {
    state.value = value
}

private fun writeMansionIndex(state: MutableIntState, value: Int) {
    state.intValue = value
}
