/*
 * Reports whether the emblem is on screen, from its layout coordinates, by writing the answer into
 * emblemInViewport.
 */
package com.evvorio.app.presentation.ui.screens.questionfortune

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInWindow

internal class EmblemViewportTracker(
    private val emblemScreenHeightPx: Float,
    private val emblemInViewport: MutableState<Boolean>,
) : (LayoutCoordinates) -> Unit {
    override fun invoke(coords: LayoutCoordinates) {
        val y = coords.positionInWindow().y
        // The node counts as visible while any part lies between the window top and
        // emblemScreenHeightPx; with a height of 200, y = -150 is still visible.
        emblemInViewport.value = y > -coords.size.height && y < emblemScreenHeightPx
    }
}
