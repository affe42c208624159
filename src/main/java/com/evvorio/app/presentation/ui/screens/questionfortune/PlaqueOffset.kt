/*
 * Returns an offset block that centres the plaque across the box width and on cy vertically,
 * truncating both to ints.
 */
package com.evvorio.app.presentation.ui.screens.questionfortune

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset

internal fun plaqueOffset(
    boxW: Float, plaqueW: Float, cy: Float, plaqueH: Float
): Density.() -> IntOffset = {
    IntOffset(
        (boxW / 2f - plaqueW / 2f).toInt(),
        (cy - plaqueH / 2f).toInt(),
    )
}
