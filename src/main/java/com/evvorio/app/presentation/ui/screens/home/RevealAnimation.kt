/*
 * Drives a reveal progress value through two sequential tweens totalling 1000 ms, suspending until
 * both finish.
 */
package com.evvorio.app.presentation.ui.screens.home

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.tween

internal suspend fun revealAnimation(revealProgress: Animatable<Float, AnimationVector1D>) {
    // Starts from the current value, so progress already past 0.4 animates backward in this phase.
    revealProgress.animateTo(
        targetValue = 0.4f,
        animationSpec = tween(
            durationMillis = 400,
            easing = FastOutSlowInEasing
        )
    )
    // Begins only after the first tween completes because animateTo suspends; the remaining 0.6
    // takes 600 ms.
    revealProgress.animateTo(
        targetValue = 1f,
        animationSpec = tween(
            durationMillis = 600,
            easing = LinearOutSlowInEasing
        )
    )
}
