/*
 * Animates the scroll to a section's recorded content offset, read from the per-section offset
 * list at the given index.
 */
package com.evvorio.app.presentation.ui.screens.home

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.snapshots.SnapshotStateList

/** 捲到指定段落的位置（扣除邊距，最小為 0） */
internal class HomeScreenJumpToSection(
    private val scrollState: ScrollState, private val sectionOffsets: SnapshotStateList<Int>,
    private val index: Int, private val jumpMarginPx: Int,
) {
    suspend operator fun invoke() {
        // Subtracting the margin stops just above the section, and the clamp keeps the target
        // valid: offset 40 with margin 64 gives -24, which becomes 0.
        val target = (sectionOffsets[index] - jumpMarginPx).coerceAtLeast(0)
        scrollState.animateScrollTo(target)
    }
}
