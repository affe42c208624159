/*
 * Draws a hexagram's yao lines from top to bottom into a DrawScope and reveals them one by one
 * from the bottom as revealProgress goes from 0 to 1. A yao whose position matches
 * movingYaoPosition is drawn in cinnabar, and movingPulse scales its alpha.
 */
package com.evvorio.app.presentation.ui.screens.questionfortune

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope

internal class HexagramYaoDrawer(
    private val hexagram: IChingHexagram,
    private val revealProgress: Animatable<Float, AnimationVector1D>,
    private val movingYaoPosition: Int?,
    private val cinnabarColor: Color,
    private val bronzeColor: Color,
    private val elementWoodColor: Color,
    private val movingPulse: State<Float>,
) : (DrawScope) -> Unit {
    override fun invoke(canvas: DrawScope) {
        // The height is split into six equal bands, and each line is centred in its band.
        val lineHeight = canvas.size.height / 6f
        val lineWidth = canvas.size.width * 0.8f
        val startX = (canvas.size.width - lineWidth) / 2f

        // Lines are drawn top to bottom, so the topmost (sixth) yao comes first
        hexagram.yao.reversed().forEachIndexed { index, yao ->
            val y = index * lineHeight + lineHeight / 2f
            val delay = yao.position - 1
            // Each yao fades in over one sixth of the progress, in order of position; at progress
            // 0.5 (3.0 after scaling), positions 1 to 3 are fully shown and position 4 has alpha
            // 0.
            val alpha = (revealProgress.value * 6f - delay).coerceIn(0f, 1f)

            // Lines that are almost invisible are skipped, so nothing is drawn before a line's
            // turn.
            if (alpha <= 0.01f) return@forEachIndexed

            // movingYaoPosition is null when no line moves, and then every yao uses the bronze and
            // wood colours.
            val isMoving = movingYaoPosition == yao.position
            val lineColor = if (isMoving) {
                cinnabarColor.copy(alpha = alpha * movingPulse.value)
            } else {
                bronzeColor.copy(alpha = alpha)
            }
            val strokeColor = if (isMoving) {
                cinnabarColor.copy(alpha = alpha * movingPulse.value)
            } else {
                elementWoodColor.copy(alpha = alpha)
            }

            canvas.drawYaoLine(
                yao.isYang,
                startX,
                startX + lineWidth,
                y,
                lineColor,
                strokeColor,
            )
        }
    }
}
