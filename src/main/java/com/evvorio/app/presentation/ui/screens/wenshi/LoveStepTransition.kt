/*
 * Chooses the AnimatedContent transition between step indices. New content fades in over 220 ms
 * and slides in over 260 ms. At the same time, the old content fades out over 160 ms and slides
 * out over 200 ms. Both move the same way.
 */
package com.evvorio.app.presentation.ui.screens.wenshi

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween

internal object LoveStepTransition : (AnimatedContentTransitionScope<Int>) -> ContentTransform {
    override fun invoke(scope: AnimatedContentTransitionScope<Int>): ContentTransform {
        val targetStep = scope.targetState
        val initialStep = scope.initialState
        // A higher target index enters from the right and leaves to the left. Going back, or an
        // equal index, uses -1, which reverses both motions.
        val direction = if (targetStep > initialStep) 1 else -1
        return (fadeIn(animationSpec = tween(220)) + slideInHorizontally(tween(260), initialOffsetX = LoveStepSlideIn(direction)))
            .togetherWith(fadeOut(animationSpec = tween(160)) + slideOutHorizontally(tween(200), targetOffsetX = LoveStepSlideOut(direction)))
    }
}
