package com.evvorio.app.presentation.ui.screens.wenshi

import androidx.compose.runtime.MutableState

/**
 * Same reset as ResetDragAccumulatorFirst, as a separate instance.
 */
internal class ResetDragAccumulatorSecond(private val dragAccumulator: MutableState<Float>) : () -> Unit {
    override fun invoke() {
        dragAccumulator.value = 0f
    }
}
