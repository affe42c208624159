package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp

import com.evvorio.app.domain.model.DayunData

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull

internal suspend fun scrollToCurrentDayun(dayunData: DayunData, dayunScroll: ScrollState, density: Density, birthYear: Int, nowYear: Int) {
    val idx = dayunData.dayuns.indexOfFirst {
        // Each dayun spans ten years inclusive, e.g. startAge 8 with birthYear 1990 covers
        // 1998..2007.
        val start = it.startAge + birthYear
        nowYear in start..(start + 9)
    }
    // Also returns on -1, when no dayun contains nowYear.
    if (idx <= 2) return
    // Wait up to a second for the row to be laid out so that maxValue is known
    withTimeoutOrNull(1000) { snapshotFlow { dayunScroll.maxValue }.first { it > 0 } }
    // Offset assumes 44dp per item, e.g. idx 5 at density 2 gives 440px, clamped to maxValue.
    dayunScroll.scrollTo(with(density) { (idx * 44.dp.toPx()).toInt() }.coerceIn(0, dayunScroll.maxValue))
}
