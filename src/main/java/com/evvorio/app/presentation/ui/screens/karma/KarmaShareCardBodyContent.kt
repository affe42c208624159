/*
 * Final layer of the share-card chain: the theme layer invokes it, and it passes its stored
 * snapshot and colors straight to KarmaShareCard.
 */
package com.evvorio.app.presentation.ui.screens.karma

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.evvorio.app.presentation.ui.theme.InkWashColors

/** Renders the share card at full width. */
internal class KarmaShareCardBodyContent(
    private val data: KarmaShareCardData,
    private val inkColors: InkWashColors,
) {
    @Composable
    operator fun invoke() {
        // Only width is constrained here, filling the incoming maximum; height is left to the
        // card.
        KarmaShareCard(
            data = data,
            colors = inkColors,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
