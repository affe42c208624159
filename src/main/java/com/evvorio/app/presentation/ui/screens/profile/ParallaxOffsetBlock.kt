/*
 * Graphics-layer block that shifts content by 15% of the scroll offset, so a 200 px scroll moves
 * it 30 px.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.foundation.ScrollState
import androidx.compose.ui.graphics.GraphicsLayerScope

internal fun parallaxOffsetBlock(scrollState: ScrollState): GraphicsLayerScope.() -> Unit = {
    // translationY: 滚动 * 0.15f（视差位移）
    translationY = scrollState.value * 0.15f
}
