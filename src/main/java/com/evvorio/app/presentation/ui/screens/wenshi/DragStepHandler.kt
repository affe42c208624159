/*
 * Moves a step index one place per swipe. Drag deltas add up in dragAccumulator. Once the sum
 * passes swipeThresholdPx in either direction, rawStepIndex shifts by one, kept inside the steps
 * list, and the sum restarts. The steps list must be non-empty, because coerceIn(0, -1) throws.
 */
package com.evvorio.app.presentation.ui.screens.wenshi

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputChange

internal class DragStepHandler(
    private val steps: List<LoveStep>,
    private val swipeThresholdPx: Float,
    private val dragAccumulator: MutableState<Float>,
    private val rawStepIndex: MutableIntState,
) : (PointerInputChange, Float) -> Unit {
    override fun invoke(change: PointerInputChange, delta: Float) {
        dragAccumulator.value += delta
        // Dragging left past the threshold advances a step, dragging right goes back one
        val rawStep = rawStepIndex.intValue.coerceIn(0, steps.size - 1)
        if (dragAccumulator.value < -swipeThresholdPx && rawStep < steps.size - 1) {
            rawStepIndex.intValue = rawStep + 1
            // Resetting here lets a long drag step again after each further threshold distance.
            // For example, with a threshold of 100, a -250 drag moves forward two steps.
            dragAccumulator.value = 0f
        } else if (dragAccumulator.value > swipeThresholdPx && rawStep > 0) {
            rawStepIndex.intValue = rawStep - 1
            dragAccumulator.value = 0f
        }
    }
}
