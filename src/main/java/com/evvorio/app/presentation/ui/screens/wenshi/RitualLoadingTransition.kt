/*
 * Supplies one fixed transition for Int-keyed loading content. Incoming content fades in and rises
 * from a sixth of its height below over 300 ms. Outgoing content fades and moves up a sixth over
 * 200 ms.
 */
package com.evvorio.app.presentation.ui.screens.wenshi

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween

internal object RitualLoadingTransition : (AnimatedContentTransitionScope<Int>) -> ContentTransform {
    override fun invoke(scope: AnimatedContentTransitionScope<Int>): ContentTransform {
        // The direction never depends on the initial or target state, unlike LoveStepTransition.
        return (fadeIn(animationSpec = tween(300)) + slideInVertically(tween(300), initialOffsetY = RitualSlideInOffset))
            .togetherWith(fadeOut(animationSpec = tween(200)) + slideOutVertically(tween(200), targetOffsetY = RitualSlideOutOffset))
    }
}
