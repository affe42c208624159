package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.GraphicsLayerScope

/**
 * Below 0.45 the hero stays hidden and above 0.85 it is fully shown. At 0.65 the alpha is 0.5.
 */
internal fun heroFadeBlock(heroRevealState: State<Float>): GraphicsLayerScope.() -> Unit = {
    // alpha: ((heroReveal - 0.45f) / 0.4f).coerceIn(0f, 1f)
    // heroReveal 0.45→alpha 0, heroReveal 0.85→alpha 1
    alpha = ((heroRevealState.value - 0.45f) / 0.4f).coerceIn(0f, 1f)
}
