/*
 * Sets a Boolean to true the first time the grid's bounds overlap the top 92% of the root layout.
 * Once the flag is set, later layout callbacks skip the check and never reset it.
 */
package com.evvorio.app.presentation.ui.screens.qimen

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.findRootCoordinates

internal class QimenGridVisibilityListener(private val gridEntered: MutableState<Boolean>) : Function1<LayoutCoordinates, Unit> {
    override fun invoke(coords: LayoutCoordinates) {
        // Marks the grid as entered once it is within the visible part of the root layout
        if (!gridEntered.value) {
            val bounds = coords.boundsInRoot()
            val screenHeight = coords.findRootCoordinates()
                                    .size.height
            // For example, with a root height of 2000 px the grid's top must be above 1840 px, and
            // its bottom must be below 0 so part of the grid is still in view.
            if (bounds.top < screenHeight.toFloat() * 0.92f) {
                if (bounds.bottom > 0.0f) {
                    gridEntered.value = true
                }
            }
        }
    }
}
