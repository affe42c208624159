/*
 * Builds a graphics-layer block that rotates by tilt plus sway and fades by the animatable's
 * value, read each time the block runs.
 */
package com.evvorio.app.presentation.ui.screens.questionfortune

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.ui.graphics.GraphicsLayerScope

internal fun revealLayer(
    tiltBack: Float,
    breatheSway: Float,
    revealAlpha: Animatable<Float, AnimationVector1D>,
): GraphicsLayerScope.() -> Unit = {
    this.rotationZ = tiltBack + breatheSway
    this.alpha = revealAlpha.value
}
