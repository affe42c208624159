/*
 * Paints a line one dp tall, in the given color, across the full width at the bottom edge of
 * whatever DrawScope it is invoked with.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp

internal class InkFieldLineDrawer(private val inkFieldLine: Color) : (DrawScope) -> Unit {
    override fun invoke(drawBehind: DrawScope) {
        // The top is the height minus one dp, so the rect ends flush with the bottom edge: for
        // example, a height of 48px at density 2 gives top 46px and height 2px.
        drawBehind.drawRect(
            color = inkFieldLine,
            topLeft = Offset(0f, drawBehind.size.height - with(drawBehind) { 1.dp.toPx() }),
            size = Size(drawBehind.size.width, with(drawBehind) { 1.dp.toPx() })
        )
    }
}
