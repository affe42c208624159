/*
 * Draws the daily wisdom card inside an animated visibility scope, and draws nothing when the
 * summary or its dailyWisdom is null.
 */
package com.evvorio.app.presentation.ui.screens.karma

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import com.evvorio.app.data.KarmaSummary

/** 每日感悟动画内容 */
@Composable
internal fun AnimatedVisibilityScope.DailyWisdomVisibilityContent(
    summary: KarmaSummary?
) {
    summary?.dailyWisdom?.let { wisdom -> DailyWisdomCard(wisdom) }
}
