/*
 * Middle layer of the share-card chain: it wraps the body layer in MaterialTheme with a fixed
 * light color scheme and ink-wash typography. This way, Material components in the card do not
 * follow any outer theme.
 */
package com.evvorio.app.presentation.ui.screens.karma

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import com.evvorio.app.presentation.ui.theme.InkWashColors
import com.evvorio.app.presentation.ui.theme.inkWashLightColorScheme
import com.evvorio.app.presentation.ui.theme.inkWashTypography

/** Applies the light ink-wash Material theme around the share card body. */
internal class KarmaShareCardThemeContent(
    private val data: KarmaShareCardData,
    private val inkColors: InkWashColors,
) {
    @Composable
    operator fun invoke() {
        MaterialTheme(
            colorScheme = inkWashLightColorScheme,
            typography = inkWashTypography,
        ) {
            // A new instance is built and invoked on each recomposition.
            KarmaShareCardBodyContent(
                data = data,
                inkColors = inkColors,
            )()
        }
    }
}
