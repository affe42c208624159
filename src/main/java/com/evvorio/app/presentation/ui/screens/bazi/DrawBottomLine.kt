/*
 * Draws a 1dp line in inkFieldLine along the bottom edge of the drawn area. Its DrawScope lambda
 * type lets it be passed directly to drawBehind.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp

internal class DrawBottomLine(private val inkFieldLine: Color) : (DrawScope) -> Unit {
        override fun invoke(drawScope: DrawScope) {
            with(drawScope) {
                // The top is offset 1dp above the bottom so the line ends exactly at the lower
                // edge. The width follows the current size.
                drawRect(
                        color = inkFieldLine,
                        topLeft = Offset(0f, size.height - 1.dp.toPx()),
                        size = Size(size.width, 1.dp.toPx())
                )
            }
        }
    }
