/*
 * Draws one lazy-list item as a 160 dp wide SignalGridCard in the shared accent colour, choosing
 * the signal by its position.
 */
package com.evvorio.app.presentation.ui.screens.wenshi

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal class DivinationGlobalSignalItem(
    private val allSignals: List<SignalItem>,
    private val accentColor: Color,
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        // The index must lie within allSignals, so the item count given to the lazy list has to
        // equal its size.
        val signal = allSignals[index]
        SignalGridCard(
            item = signal,
            accentColor = accentColor,
            modifier = Modifier.width(160.dp),
        )
    }
}
