package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp

import com.evvorio.app.domain.model.Liunian

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull

internal suspend fun scrollToCurrentLiunian(liunians: List<Liunian>, liunianScroll: ScrollState, density: Density, nowYear: Int) {
    val idx = liunians.indexOfFirst { it.year == nowYear }
    // Returns when nowYear is absent (-1) or among the first three items.
    if (idx <= 2) return
    // Wait up to a second for the row to be laid out so that maxValue is known
    withTimeoutOrNull(1000) { snapshotFlow { liunianScroll.maxValue }.first { it > 0 } }
    // After a timeout maxValue may still be 0, so the clamp scrolls to 0.
    liunianScroll.scrollTo(with(density) { (idx * 44.dp.toPx()).toInt() }.coerceIn(0, liunianScroll.maxValue))
}
