/*
 * Marks a shared flag true when the element's top in root coordinates goes above 85% of
 * screenHeightPx; this callback only ever sets it to true.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInRoot
import kotlin.jvm.internal.Lambda

// 诗区进入视口即标记展开
internal class PoemRevealBoundsLambda(private val screenHeightPx: Float,
    private val poemRevealed: MutableState<Boolean>
) : Lambda<Unit>(1), Function1<LayoutCoordinates, Unit> {
    override fun invoke(coords: LayoutCoordinates) {
        // The early check means the bounds are not read again after the flag has been set.
        if (!poemRevealed.value) {
            val top = coords.boundsInRoot().top
            if (top < screenHeightPx * 0.85f) poemRevealed.value = true
        }
    }
}
