/*
 * Turns a press into a two-step hold: a press while enabled and Idle sets the stage to Holding,
 * and the release decides what follows. A release after at least 350 ms that was not cancelled
 * moves to Counting and calls the divide callback; anything else returns to Idle. Events are read
 * in the Initial pass, and the State values are read on each event.
 */
package com.evvorio.app.presentation.ui.screens.questionfortune

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputScope

internal fun holdGesture(
    enabledState: State<Boolean>,
    currentStage: State<YarrowStage>,
    haptic: HapticFeedback,
    currentOnDivideRelease: State<() -> Unit>,
    stage: MutableState<YarrowStage>,
): suspend PointerInputScope.() -> Unit = {
    awaitPointerEventScope {
        while (true) {
            val down =
                awaitPointerEvent(PointerEventPass.Initial).changes.firstOrNull { it.pressed }
            if (down == null) continue
            // Presses start nothing while disabled or outside Idle, so a hold cannot restart
            // during Holding or Counting.
            if (!enabledState.value || currentStage.value != YarrowStage.Idle) continue

            // Begin holding.
            stage.value = YarrowStage.Holding
            haptic.performHapticFeedback(HapticFeedbackType.LongPress)

            // Wait until the pointer is released or the hold is cancelled
            // (pointer gone, or consumed while still pressed).
            val startUp = System.currentTimeMillis()
            while (true) {
                val ev = awaitPointerEvent(PointerEventPass.Initial)
                val change = ev.changes.firstOrNull()
                // A hold counts as cancelled when the event has no change, or when its change was
                // consumed while still pressed.
                val cancelled = change == null || (change.isConsumed && change.pressed)
                val released = cancelled || change?.pressed != true
                if (!released) continue

                val endUp = System.currentTimeMillis()
                val upMillis = endUp - startUp
                // Example: a release at 200 ms falls short and returns to Idle, while a release at
                // 400 ms moves to Counting.
                val gestureOk = !cancelled && upMillis >= 350L
                // The stage only changes if it is still Holding, so a stage set elsewhere during
                // the hold is left as it is.
                if (gestureOk && currentStage.value == YarrowStage.Holding) {
                    stage.value = YarrowStage.Counting
                    haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                    currentOnDivideRelease.value()
                } else if (currentStage.value == YarrowStage.Holding) {
                    stage.value = YarrowStage.Idle
                }
                break
            }
        }
    }
}
