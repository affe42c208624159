/*
 * Records where a laid-out node sits within the scrollable content, taking layout coordinates as
 * input.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInRoot

internal class ResultAnchorTracker(
    private val scrollState: ScrollState,
    private val scrollViewportTopState: MutableFloatState,
    private val resultAnchorYState: MutableFloatState
) : (LayoutCoordinates) -> Unit {
    override fun invoke(coords: LayoutCoordinates) {
        // Subtracting the viewport top from the root-space top gives the on-screen offset, and
        // adding the scroll value gives the content offset: top 500, viewport 100 and scrolled 300
        // give 700.
        setResultAnchorY(resultAnchorYState, coords.boundsInRoot().top - getScrollViewportTop(scrollViewportTopState) + scrollState.value)
    }
}
