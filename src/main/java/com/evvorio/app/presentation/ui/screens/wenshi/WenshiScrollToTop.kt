/*
 * Animates the scroll position back to zero over 450 ms with fast-out-slow-in easing, suspending
 * until the animation ends or is cancelled.
 */
package com.evvorio.app.presentation.ui.screens.wenshi

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ScrollState

/** 回到顶部滚动动画 */
internal suspend fun wenshiScrollToTop(scrollState: ScrollState) {
    scrollState.animateScrollTo(
        value = 0,
        animationSpec = tween(durationMillis = 450, easing = FastOutSlowInEasing)
    )
}
