/*
 * Two themed Compose pieces: a 32 dp tall selectable chip whose background, border and text colors
 * animate between disabled, selected and idle states, and a centered one-line section title set
 * between two YaoLine calls of type YIN. Both take their colors from InkWashTheme and set text in
 * inkKaiFamily.
 */
package com.evvorio.app.presentation.ui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

@Composable
fun InkChip(
    text: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    accentColor: Color = InkWashTheme.colors.cinnabar,
    enabled: Boolean = true
) {
    val colors = InkWashTheme.colors
    val chipShape = RoundedCornerShape(InkWashTheme.dimensions.chipCornerRadius)

    // Each when checks enabled first, so a chip that is both disabled and selected still gets the
    // disabled colors. Every color change eases over 200 ms instead of jumping.
    val backgroundColor by animateColorAsState(
        targetValue = when {
            !enabled -> Color.Transparent
            // With the default cinnabar accent, this gives a faint 15% alpha fill behind text and
            // border that use the full accent color.
            selected -> accentColor.copy(alpha = 0.15f)
            else -> Color.Transparent
        },
        animationSpec = tween(200),
        label = "chipBg"
    )

    val borderColor by animateColorAsState(
        targetValue = when {
            !enabled -> colors.inkMist
            selected -> accentColor
            else -> colors.inkWash
        },
        animationSpec = tween(200),
        label = "chipBorder"
    )

    val textColor by animateColorAsState(
        targetValue = when {
            !enabled -> colors.paperFaded
            selected -> accentColor
            else -> colors.paperAged
        },
        animationSpec = tween(200),
        label = "chipText"
    )

    // The clip is applied before the background and clickable, so the fill and the touch ripple
    // stay inside the rounded shape. The padding comes after clickable, so the 14 dp side margins
    // are tappable as well. The height is fixed at 32 dp, and the width follows the text plus 28
    // dp.
    Box(
        modifier = modifier
            .height(32.dp)
            .clip(chipShape)
            .background(backgroundColor, chipShape)
            .border(1.dp, borderColor, chipShape)
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 0.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            style = MaterialTheme.typography.labelMedium,
            color = textColor,
            fontFamily = inkKaiFamily
        )
    }
}

@Composable
fun InkSectionHeader(
    title: String,
    modifier: Modifier = Modifier,
    color: Color = InkWashTheme.colors.cinnabar
) {
    val colors = InkWashTheme.colors

    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Both side lines use inkMist and not the color parameter, so only the title follows a
        // custom color.
        YaoLine(
            type = YaoType.YIN,
            modifier = Modifier.width(40.dp),
            color = colors.inkMist
        )
        Spacer(modifier = Modifier.width(12.dp))
        // With weight(1f, fill = false), the title shrinks and ellipsizes when the row is too
        // narrow, which keeps the two 40 dp lines on screen. When the title fits, it keeps its
        // natural width, so Arrangement.Center still centers the whole group.
        Text(
            text = title,
            style = MaterialTheme.typography.headlineSmall,
            color = color,
            fontFamily = inkKaiFamily,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f, fill = false)
        )
        Spacer(modifier = Modifier.width(12.dp))
        YaoLine(
            type = YaoType.YIN,
            modifier = Modifier.width(40.dp),
            color = colors.inkMist
        )
    }
}
