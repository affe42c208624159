/*
 * Outermost layer of the share-card chain: it installs ink-wash colors, dimensions and a fixed
 * density. It then invokes the theme layer, which invokes the body layer that draws
 * KarmaShareCard, so every composable below sees these locals.
 */
package com.evvorio.app.presentation.ui.screens.karma

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import com.evvorio.app.presentation.ui.theme.InkWashColors
import com.evvorio.app.presentation.ui.theme.LocalInkDimensions
import com.evvorio.app.presentation.ui.theme.LocalInkWashColors
import com.evvorio.app.presentation.ui.theme.rememberInkDimensions

/** Provides the ink-wash locals and a fixed render density for the captured card. */
internal class KarmaShareCardLocalsContent(
    private val inkColors: InkWashColors,
    private val renderScale: Float,
    private val data: KarmaShareCardData,
) {
    @Composable
    operator fun invoke() {
        // Density renderScale sets pixels per dp, so 2f turns a 100dp width into 200 pixels.
        // fontScale 1 ignores the system font-size setting.
        CompositionLocalProvider(
            LocalInkWashColors provides inkColors,
            LocalInkDimensions provides rememberInkDimensions(),
            LocalDensity provides Density(density = renderScale, fontScale = 1f),
        ) {
            KarmaShareCardThemeContent(
                data = data,
                inkColors = inkColors,
            )()
        }
    }
}
