/*
 * Builds a click handler that finds a fortune band's anchor key among the list keys and scrolls
 * the list there with animation.
 */
package com.evvorio.app.presentation.ui.screens.fortune

import androidx.compose.foundation.lazy.LazyListState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 点击运势段时，滚动到其锚点对应的列表条目（锚点不在列表中时不滚动）。
 */
internal fun rememberFortuneBandScrollHandler(
    listKeys: List<String>,
    scope: CoroutineScope,
    listState: LazyListState,
): (FortuneBand) -> Unit {
    return { band ->
        val idx = listKeys.indexOf(band.anchorKey)
        if (idx >= 0) {
            // The scroll is launched in the scope because animateScrollToItem suspends.
            scope.launch { listState.animateScrollToItem(idx) }
        }
    }
}
