/*
 * Cross-fades between charts. The incoming chart fades in while the outgoing one fades out to full
 * transparency, both over 300 ms with no delay, so the two run at the same time.
 */
package com.evvorio.app.presentation.ui.screens.qimen

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.animation.togetherWith
import com.evvorio.app.domain.model.QimenChart

internal object QimenChartTransition : Function1<AnimatedContentTransitionScope<QimenChart?>, ContentTransform> {
    /**
     * The scope is unused, so a change to or from a null chart fades the same way as one chart
     * replacing another.
     */
    override fun invoke(scope: AnimatedContentTransitionScope<QimenChart?>): ContentTransform = fadeIn(
            animationSpec = tween<Float>(
                durationMillis = 300,
                delayMillis = 0
            )
        ) togetherWith fadeOut(
            animationSpec = tween<Float>(
                durationMillis = 300,
                delayMillis = 0
            ),
            targetAlpha = 0.0f
        )
}
