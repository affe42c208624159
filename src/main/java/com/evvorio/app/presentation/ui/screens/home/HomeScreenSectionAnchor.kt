/*
 * Layout callback that turns a section's window y position into its offset within the scrolled
 * content and stores it at its index in the offset list.
 */
package com.evvorio.app.presentation.ui.screens.home

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInWindow

import kotlin.math.roundToInt

/** 各段落錨點：記錄其在捲動內容中的位置（px） */
internal class HomeScreenSectionAnchor(
    private val scrollState: ScrollState, private val sectionOffsets: SnapshotStateList<Int>,
    private val index: Int, private val viewportTopState: MutableState<Float>,
) : (LayoutCoordinates) -> Unit {
    override fun invoke(coords: LayoutCoordinates) {
        val win = coords.positionInWindow().y
        // Example: window y 900, viewport top 200 and scroll 300 give a content offset of 1000.
        val contentY = (win - viewportTopState.value + scrollState.value)
            .roundToInt()
        // Writing only on change avoids needless snapshot state updates.
        if (sectionOffsets[index] != contentY) sectionOffsets[index] = contentY
    }
}
