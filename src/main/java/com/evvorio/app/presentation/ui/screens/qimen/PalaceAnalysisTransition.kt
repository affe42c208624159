/*
 * Builds the content transform used when an Int? key changes. The new content fades in over 200 ms
 * while growing vertically over 250 ms. At the same time, the old content fades out over 150 ms
 * while shrinking over 200 ms. None of the parts is delayed.
 */
package com.evvorio.app.presentation.ui.screens.qimen

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.core.tween
import androidx.compose.animation.togetherWith
import androidx.compose.ui.unit.IntSize

internal object PalaceAnalysisTransition : Function1<AnimatedContentTransitionScope<Int?>, ContentTransform> {
    /**
     * The scope is ignored, so every key change gets the same transform, including a change to or
     * from null. The exit finishes 50 ms before the enter. With clip set, the entering content is
     * cut to its growing bounds instead of drawing past them.
     */
    override fun invoke(scope: AnimatedContentTransitionScope<Int?>): ContentTransform = fadeIn(
            animationSpec = tween<Float>(
                durationMillis = 200,
                delayMillis = 0
            )
        )
        .plus(
            expandVertically(
                animationSpec = tween<IntSize>(
                    durationMillis = 250,
                    delayMillis = 0
                ),
                clip = true
            )
        ) togetherWith fadeOut(
            animationSpec = tween<Float>(
                durationMillis = 150,
                delayMillis = 0
            )
        ).plus(
            shrinkVertically(
                animationSpec = tween<IntSize>(
                    durationMillis = 200,
                    delayMillis = 0
                )
            )
        )
}
