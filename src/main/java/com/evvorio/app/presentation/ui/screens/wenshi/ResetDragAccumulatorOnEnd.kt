/*
 * Zeroes the shared drag sum when a gesture ends, so a partial swipe never carries over.
 */
package com.evvorio.app.presentation.ui.screens.wenshi

import androidx.compose.runtime.MutableState

internal class ResetDragAccumulatorOnEnd(private val dragAccumulator: MutableState<Float>) : () -> Unit {
    override fun invoke() {
        dragAccumulator.value = 0f
    }
}
