/*
 * Builds reusable Compose enter and exit animations by joining a fade with a scale or slide
 * through the + operator, so both effects run together on the same content. Each function returns
 * a new transition object and reads no shared state, so the functions can be called in any order.
 * The four slide functions mirror one another: forward enter starts a quarter width to the right
 * and forward exit ends a quarter to the left, while the pop versions flip those signs so going
 * back moves the other way.
 */
package com.evvorio.app.presentation.ui.components

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.EaseInCubic
import androidx.compose.animation.core.EaseOutCubic
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.slideOutVertically

/**
 * In the dissolve pair, the enter waits 150 ms while the exit starts at once, so the outgoing
 * content is half faded before the incoming starts. Their scales sit just either side of 1 (1.02
 * in, 0.98 out) for a slight zoom. Slide offsets use integer division: a 1080 px wide container
 * gives 1080 / 4 = 270 px, and a 1081 px one also gives 270.
 */
object InkWashTransitions {

    // 墨韵消融入场 - 弥散效果
    fun inkDissolveEnter(): EnterTransition = fadeIn(
        animationSpec = tween(
            durationMillis = 300,
            delayMillis = 150,
            easing = EaseOutCubic
        )
    ) + scaleIn(
        initialScale = 1.02f,
        animationSpec = tween(
            durationMillis = 300,
            delayMillis = 150,
            easing = EaseOutCubic
        )
    )

    // 墨韵消融离开 - 渐隐
    fun inkDissolveExit(): ExitTransition = fadeOut(
        animationSpec = tween(
            durationMillis = 300,
            delayMillis = 0,
            easing = EaseInCubic
        )
    ) + scaleOut(
        targetScale = 0.98f,
        animationSpec = tween(
            durationMillis = 300,
            delayMillis = 0,
            easing = EaseInCubic
        )
    )

    // 滑动渐变入场 - 从右侧滑入
    fun slideDissolveEnter(): EnterTransition = slideInHorizontally(
        animationSpec = tween(
            durationMillis = 300,
            easing = EaseOutCubic
        ),
        initialOffsetX = { fullWidth -> fullWidth / 4 }
    ) + fadeIn(
        animationSpec = tween(
            durationMillis = 300,
            easing = EaseOutCubic
        )
    )

    // 滑动渐变离开 - 向左滑出
    fun slideDissolveExit(): ExitTransition = slideOutHorizontally(
        animationSpec = tween(
            durationMillis = 300,
            easing = EaseInCubic
        ),
        targetOffsetX = { fullWidth -> -fullWidth / 4 }
    ) + fadeOut(
        animationSpec = tween(
            durationMillis = 300,
            easing = EaseInCubic
        )
    )

    // 返回滑动入场 - 从左侧滑入
    fun slideDissolvePopEnter(): EnterTransition = slideInHorizontally(
        animationSpec = tween(
            durationMillis = 300,
            easing = EaseOutCubic
        ),
        initialOffsetX = { fullWidth -> -fullWidth / 4 }
    ) + fadeIn(
        animationSpec = tween(
            durationMillis = 300,
            easing = EaseOutCubic
        )
    )

    // 返回滑动离开 - 向右滑出
    fun slideDissolvePopExit(): ExitTransition = slideOutHorizontally(
        animationSpec = tween(
            durationMillis = 300,
            easing = EaseInCubic
        ),
        targetOffsetX = { fullWidth -> fullWidth / 4 }
    ) + fadeOut(
        animationSpec = tween(
            durationMillis = 300,
            easing = EaseInCubic
        )
    )

    // 抽屉式转场 - 底部弹出
    fun bottomSheetEnter(): EnterTransition = slideInVertically(
        initialOffsetY = { fullHeight -> fullHeight },
        animationSpec = tween(
            durationMillis = 400,
            easing = EaseOutCubic
        )
    ) + fadeIn(
        animationSpec = tween(
            durationMillis = 300,
            easing = EaseOutCubic
        )
    )

    /**
     * The fade ends at 200 ms but the slide runs to 300 ms, so the sheet is fully transparent for
     * the last 100 ms of its drop. The slide ends one full height down, for example 800 px for an
     * 800 px tall sheet. The enter runs its slide 400 ms against a 300 ms fade.
     */
    fun bottomSheetExit(): ExitTransition = slideOutVertically(
        targetOffsetY = { fullHeight -> fullHeight },
        animationSpec = tween(
            durationMillis = 300,
            easing = EaseInCubic
        )
    ) + fadeOut(
        animationSpec = tween(
            durationMillis = 200,
            easing = EaseInCubic
        )
    )
}
