/*
 * Provides three stateless Compose badges grouped in one object: a count pill, a fortune-level
 * tile and an element tag. Each draws a rounded Box that is clipped and filled with the same
 * shape, and centers a labelSmall-based Text in inkKaiFamily. Count and Fortune read their fill
 * and paperNew text color from InkWashTheme. Element takes both its tint and its text color from
 * the caller's color. The badges share no state, so they can be called in any order.
 */
package com.evvorio.app.presentation.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.evvorio.app.presentation.ui.theme.InkWashTheme
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

/**
 * Unified ink-washed badge component library with consistent cinnabar/ink aesthetics.
 *
 * Visual rules:
 * - Count badges: cinnabar background, paper-colored bold text
 * - Fortune badges: success/bronze/cinnabar backgrounds, paper-colored bold text
 * - Element badges: tinted background with element-colored text
 */
object InkBadge {

    // ==================== Count Badge ====================

    @Composable
    fun Count(
        count: Int,
        modifier: Modifier = Modifier
    ) {
        // Zero or negative counts emit nothing at all, so callers can pass a raw total without
        // checking it first.
        if (count <= 0) return

        val colors = InkWashTheme.colors
        // Counts above 99 collapse to "99+" so the pill stays short: 150 shows "99+", while 99
        // shows "99".
        val display = if (count > 99) "99+" else count.toString()
        val shape = RoundedCornerShape(9.dp)

        // The 9.dp corner radius is half the 18.dp minimum size, so a single digit draws as a
        // circle. From two digits on, 4.dp side padding widens it into a pill: 7 stays round,
        // while 12 stretches.
        Box(
            modifier = modifier
                .defaultMinSize(18.dp, 18.dp)
                .clip(shape)
                .background(colors.cinnabar, shape)
                .padding(horizontal = if (count > 9) 4.dp else 0.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = display,
                style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold),
                color = colors.paperNew,
                textAlign = TextAlign.Center,
                fontFamily = inkKaiFamily
            )
        }
    }

    // ==================== Fortune Badge ====================

    @Composable
    fun Fortune(
        level: FortuneBadgeLevel,
        modifier: Modifier = Modifier,
        size: Dp = 24.dp
    ) {
        val colors = InkWashTheme.colors
        // Used as a value, this when must cover every level. FORTUNE reuses success at 60% alpha,
        // so it reads lighter than GREAT_FORTUNE.
        val bgColor = when (level) {
            FortuneBadgeLevel.GREAT_FORTUNE -> colors.success
            FortuneBadgeLevel.FORTUNE -> colors.success.copy(alpha = 0.6f)
            FortuneBadgeLevel.NEUTRAL -> colors.bronze
            FortuneBadgeLevel.MISFORTUNE -> colors.cinnabar
            FortuneBadgeLevel.GREAT_MISFORTUNE -> colors.cinnabarDeep
        }
        val shape = RoundedCornerShape(4.dp)

        // Unlike Count, size fixes both width and height, so the label is held to that square
        // rather than growing it.
        Box(
            modifier = modifier
                .size(size)
                .clip(shape)
                .background(bgColor, shape),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = level.label,
                style = MaterialTheme.typography.labelSmall.copy(
                    fontWeight = FontWeight.Bold,
                    fontFamily = inkKaiFamily
                ),
                color = colors.paperNew,
                textAlign = TextAlign.Center
            )
        }
    }

    // ==================== Element Badge ====================

    @Composable
    fun Element(
        element: String,
        elementColor: Color,
        modifier: Modifier = Modifier
    ) {
        val shape = RoundedCornerShape(4.dp)

        // One color argument gives a faint 20% alpha tint behind full-strength text of the same
        // hue. The minimum size keeps one-character labels from shrinking below 24 by 20 dp.
        Box(
            modifier = modifier
                .defaultMinSize(24.dp, 20.dp)
                .clip(shape)
                .background(elementColor.copy(alpha = 0.2f), shape)
                .padding(horizontal = 4.dp, vertical = 2.dp),
            contentAlignment = Alignment.Center
        ) {
            // Unlike the other two badges, this label keeps the typography's default weight
            // instead of bold.
            Text(
                text = element,
                style = MaterialTheme.typography.labelSmall.copy(
                    fontFamily = inkKaiFamily
                ),
                color = elementColor,
                textAlign = TextAlign.Center
            )
        }
    }
}
