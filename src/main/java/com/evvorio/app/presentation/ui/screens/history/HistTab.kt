/*
 * Holds a history tab's label, accent color, optional ReadingType and optional ServerKind.
 */
package com.evvorio.app.presentation.ui.screens.history

import androidx.compose.ui.graphics.Color
import com.evvorio.app.data.ReadingType

internal data class HistTab(
    val label: String,
    val accent: Color,
    val localType: ReadingType? = null,
    val serverKind: ServerKind? = null
)
