/*
 * Moves the shared phase forward one step per call, from 1 to 2 to 3 to 4, and calls the combine
 * callback on the last step.
 */
package com.evvorio.app.presentation.ui.screens.questionfortune

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.evvorio.app.presentation.ui.components.QianReveal

/** Advances the ritual phase and auto-launches combine when finishing 起卦. */
class AdvanceRitualPhase(
    private val ritualPhase: MutableIntState,
    private val qianReveal: MutableState<QianReveal?>,
    private val launchCombine: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        when (ritualPhase.intValue) {
            1 -> ritualPhase.intValue = 2
            2 -> ritualPhase.intValue = 3
            3 -> {
                ritualPhase.intValue = 4
                launchCombine()
            }
        }
        // Clears the reveal on every call, even when the phase is outside 1–3 and stays unchanged.
        qianReveal.value = null
    }
}
