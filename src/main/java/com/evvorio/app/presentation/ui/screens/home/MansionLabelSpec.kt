/*
 * Holds a pre-measured text layout together with its top-left drawing position and colour.
 */
package com.evvorio.app.presentation.ui.screens.home

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextLayoutResult

internal data class MansionLabelSpec(
    val layout: TextLayoutResult,
    val topLeft: Offset,
    val color: Color,
)
