/*
 * Sets a shared flag to true once the laid-out element's top edge rises above 85% of the screen
 * height; this callback never sets it back.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInRoot
import kotlin.jvm.internal.Lambda

// 能量区进入视口即标记展开
internal class BarsRevealBoundsLambda(private val screenHeightPx: Float,
    private val barsRevealed: MutableState<Boolean>
) : Lambda<Unit>(1), Function1<LayoutCoordinates, Unit> {
    override fun invoke(coords: LayoutCoordinates) {
        // Once the flag is set, this check skips reading the root bounds on later layout passes.
        if (!barsRevealed.value) {
            val top = coords.boundsInRoot().top
            if (top < screenHeightPx * 0.85f) barsRevealed.value = true
        }
    }
}
