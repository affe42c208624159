package com.evvorio.app.presentation.ui.screens.questionfortune

import androidx.compose.runtime.MutableIntState

/** Ends the 起卦 ritual by moving to phase 5. */
class CompleteRitual(
    private val ritualPhase: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        // Set unconditionally: any current phase, not only 4, jumps to 5.
        ritualPhase.intValue = 5
    }
}
