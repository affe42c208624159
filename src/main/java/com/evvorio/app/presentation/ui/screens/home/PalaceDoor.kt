/*
 * Holds one grid cell's display data: label, column, row, colour, direction and number text.
 */
package com.evvorio.app.presentation.ui.screens.home

import androidx.compose.ui.graphics.Color

internal data class PalaceDoor(
    val label: String,
    val col: Int,
    val row: Int,
    val color: Color,
    val direction: String,
    val luoshuNum: String
)
