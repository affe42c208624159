package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.ui.graphics.GraphicsLayerScope
import com.evvorio.app.presentation.ui.components.StaggeredItemState

/**
 * Graphics layer for a staggered item: applies its alpha and its vertical offset as translationY.
 */
class EditButtonsStaggerLayer(private val editStagger: StaggeredItemState) : (GraphicsLayerScope) -> Unit {
    /**
     * Called on each layer update, so alpha and offset are read fresh from editStagger, not
     * captured once at construction.
     */
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        graphicsLayer.alpha = editStagger.alpha
        graphicsLayer.translationY = editStagger.offsetYDp
    }
}
