/*
 * Returns the per-drag-delta handler. It marks the moon as dragging and shifts displayAge by the
 * pixel delta.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// 上下拖拽月亮查看月相变化
internal fun moonDragBlock(
    scope: CoroutineScope,
    moonDraggingState: MutableState<Boolean>,
    displayAge: Animatable<Float, AnimationVector1D>,
    synodicMonth: Float
): (Float) -> Unit = { delta ->
    moonDraggingState.value = true  // 标记拖拽中
    scope.launch {
        // Every 14 px moves one age unit, so a delta of 28 adds 2. The result is clamped to
        // 0..synodicMonth.
        val newAge = (displayAge.value + delta / 14f)
            .coerceIn(0f, synodicMonth)
        // snapTo stops any running rebound animation and jumps straight to the new value.
        displayAge.snapTo(newAge)  // 立即跟手
    }
}
