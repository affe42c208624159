/*
 * Layout callback that stores the top of one result section, in whole pixels, under its key in a
 * shared map of content offsets.
 */
package com.evvorio.app.presentation.ui.screens.questionfortune

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInWindow

import kotlin.math.roundToInt

/**
 * 记录占卜结果各区块在滚动内容中的 Y 坐标，以 [railViewportTop] 为原点。
 */
class SectionAnchorCallback(
    private val scrollState: androidx.compose.foundation.ScrollState,
    private val resultSectionOffsets: SnapshotStateMap<String, Int>,
    private val key: String,
    private val railViewportTop: MutableState<Float>,
) : (androidx.compose.ui.layout.LayoutCoordinates) -> Unit {
    override fun invoke(coords: LayoutCoordinates) {
        val relToViewport = coords.positionInWindow().y - railViewportTop.value
        // Adding the scroll value turns a viewport position into a content position: a section 100
        // px below the viewport top with 250 px scrolled is stored as 350.
        val contentTop = (relToViewport + scrollState.value).roundToInt()
        val prev = resultSectionOffsets[key]
        // Writes only when the value changes, so an unchanged layout doesn't notify readers of the
        // map.
        if (prev == null || prev != contentTop) {
            resultSectionOffsets[key] = contentTop
        }
    }
}
