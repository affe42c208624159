package com.evvorio.app.presentation.ui.screens.wenshi

import androidx.compose.runtime.MutableState

/**
 * Same reset as ResetDragAccumulatorOnEnd, as a separate instance.
 */
internal class ResetDragAccumulatorOnCancel(private val dragAccumulator: MutableState<Float>) : () -> Unit {
    override fun invoke() {
        dragAccumulator.value = 0f
    }
}
