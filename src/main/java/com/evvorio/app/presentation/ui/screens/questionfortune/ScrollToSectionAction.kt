/*
 * Scrolls the result column to one section by looking up its recorded offset by key, then
 * animating there with a margin above it.
 */
package com.evvorio.app.presentation.ui.screens.questionfortune

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlinx.coroutines.CoroutineScope

internal class ScrollToSectionAction(
    private val resultSectionOffsets: SnapshotStateMap<String, Int>,
    private val resultSectionKeys: List<String>,
    private val index: Int,
    private val scrollState: ScrollState,
    private val railJumpMarginPx: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val targetOffset = resultSectionOffsets[resultSectionKeys[index]] ?: 0
        // Offset 800 with margin 48 targets 752, and offset 20 gives -28, which is clamped to 0. A
        // missing key behaves as offset 0.
        val adjustedTarget = (targetOffset - railJumpMarginPx)
            .coerceIn(0, scrollState.maxValue)
        scrollState.animateScrollTo(adjustedTarget)
    }
}
