/*
 * Passes the weekly scores unchanged to WeeklyTrendCard for display.
 */
package com.evvorio.app.presentation.ui.screens.karma

import androidx.compose.runtime.Composable

@Composable
internal fun WeeklyTrendItem(weeklyScores: List<com.evvorio.app.data.KarmaDailyScore>) {
    WeeklyTrendCard(weeklyScores = weeklyScores)

}
