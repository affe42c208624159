/*
 * Starts the ritual when the question can be asked: it records that a question was asked, moves
 * ritualPhase to 1 and opens the ritual dialog.
 */
package com.evvorio.app.presentation.ui.screens.questionfortune

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.evvorio.app.data.YiguaCooldownManager

internal class RitualStartAction(
    private val cooldownState: YiguaCooldownManager.CooldownState,
    private val questionText: MutableState<String>,
    private val hasAsked: MutableState<Boolean>,
    private val ritualPhase: MutableIntState,
    private val showRitualDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // A blank or whitespace-only question, or a cooldown that does not allow asking, does
        // nothing: no state changes and no dialog.
        if (questionText.value.isNotBlank() && cooldownState.allowed) {
            hasAsked.value = true
            ritualPhase.intValue = 1
            showRitualDialog.value = true
        }
    }
}
