/*
 * Wraps the daily wisdom card in a lazy list item that fades in over 300 ms once the summary's
 * dailyWisdom becomes non-null.
 */
package com.evvorio.app.presentation.ui.screens.karma

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.evvorio.app.data.KarmaSummary

/** 每日感悟 item（带动画） */
@Composable
internal fun LazyItemScope.DailyWisdomItem(
    summary: KarmaSummary?
) {
    // A null summary and a null dailyWisdom both keep the content hidden.
    AnimatedVisibility(
        visible = summary?.dailyWisdom != null,
        enter = fadeIn(
            animationSpec = tween(
                durationMillis = 300
            )
        ),
        content = { DailyWisdomVisibilityContent(summary) }
    )
}
