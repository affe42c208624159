/*
 * Returns the drag-stopped handler for the moon. It clears the dragging flag, then launches a
 * spring animation that moves displayAge back to birthAge. The velocity it receives is ignored.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// 松手回弹到出生日
internal fun endMoonDrag(
    scope: CoroutineScope,
    moonDraggingState: MutableState<Boolean>,
    displayAge: Animatable<Float, AnimationVector1D>,
    birthAge: Float
): suspend CoroutineScope.(Float) -> Unit = {
    moonDraggingState.value = false
    scope.launch {
        // Damping 0.5 lets the value overshoot and bounce before settling. Launching in scope
        // means the handler does not wait for the animation.
        displayAge.animateTo(
            targetValue = birthAge,
            animationSpec = spring(dampingRatio = 0.5f, stiffness = 200f)
        )
    }
}
