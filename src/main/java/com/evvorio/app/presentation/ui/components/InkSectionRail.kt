package com.evvorio.app.presentation.ui.components

import androidx.compose.animation.core.EaseOutCubic
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.unit.dp

import com.evvorio.app.presentation.ui.theme.InkWashTheme

/**
 * A vertical strip of "spirit-dash" markers for navigating the sections of a
 * scrollspy dossier. Works with *different-height* sections because
 * [activeIndex] is driven by scroll position (the caller owns that state) —
 * the rail doesn't measure anything itself.
 *
 * Each dash morphs in place: the active one elongates and tints to its
 * colour via [lerp] driven by an animated 0→1 progress, so switching sections
 * draws one smooth glide rather than a crossfade. The rail is right-anchored
 * and fades out when [visible] turns false.
 *
 * @param labels section titles used as accessibility labels, in index order.
 * @param activeIndex currently highlighted section.
 * @param activeColors per-index active colour; index-aligned with [labels].
 *   Missing entries fall back to cinnabar.
 * @param visible whether the rail is shown at all.
 * @param onSelect called with a section index when a dash is tapped.
 */
@Composable
fun InkSectionRail(
    labels: List<String>,
    activeIndex: () -> Int,
    visible: () -> Boolean,
    onSelect: (Int) -> Unit,
    modifier: Modifier = Modifier,
    activeColors: List<Color> = emptyList(),
) {
    val colors = InkWashTheme.colors
    // Both lambdas are read once here, so every dash in this pass compares against the same index
    // and visibility.
    val active = activeIndex()
    val isVisible = visible()

    // Fade the whole rail in and out through a graphics layer.
    val railAlpha by animateFloatAsState(
        targetValue = if (isVisible) 1f else 0f,
        animationSpec = tween(if (isVisible) 180 else 560, easing = EaseOutCubic),
        label = "railAlpha",
    )

    // All idle dashes share one colour, which is the ghost paper tone at 55% alpha.
    val idleColor = colors.paperGhost.copy(alpha = 0.55f)
    Column(
        modifier = modifier
            .padding(end = RailEndPadding)
            .graphicsLayer { alpha = railAlpha }
            // When the rail is hidden, drop it from the semantics tree too so
            // TalkBack doesn't land on invisible markers.
            .then(if (isVisible) Modifier else Modifier.clearAndSetSemantics { }),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.End,
    ) {
        labels.forEachIndexed { i, label ->
            val interaction = remember { MutableInteractionSource() }
            // A shorter colour list is allowed. For example, with 3 labels and 2 colours, the
            // third dash uses cinnabar.
            val activeColor = activeColors.getOrNull(i) ?: colors.cinnabar
            Box(
                modifier = Modifier
                    .width(DashHitWidth)
                    .height(DashHitHeight)
                    .clickable(
                        interactionSource = interaction,
                        indication = null, // the dash itself is the indicator
                        enabled = isVisible,
                        onClickLabel = label,
                        role = Role.Button,
                        onClick = { onSelect(i) },
                    ),
                contentAlignment = Alignment.CenterEnd,
            ) {
                // If the index is out of range (e.g. -1), no dash is highlighted.
                val isActive = i == active
                // Each dash animates on its own, so the outgoing dash shrinks while the incoming
                // one grows over the same 240 ms.
                val progress by animateFloatAsState(
                    targetValue = if (isActive) 1f else 0f,
                    animationSpec = tween(240, easing = EaseOutCubic),
                    label = "dashProgress",
                )
                // The canvas is twice the active stroke tall (4dp), leaving room for the thickest
                // line and its round caps.
                Canvas(
                    modifier = Modifier.width(DashActiveWidth).height(DashActiveStroke * 2),
                ) {
                    // One stable instance of each dash covers every visual state
                    // via the animated progress — wider, sturdier and tinted when
                    // active, thin ghost when idle — so a section switch reads as
                    // a single morph.
                    val t = progress
                    val idleW = DashIdleWidth.toPx()
                    val idleStroke = DashIdleStroke.toPx()
                    // The width is interpolated between 6dp and 13dp. At t = 0.5 it is 6 + 7 × 0.5
                    // = 9.5dp.
                    val dashW = idleW + (DashActiveWidth.toPx() - idleW) * t
                    val y = size.height / 2f
                    drawLine(
                        color = lerp(idleColor, activeColor, t),
                        start = Offset(size.width - dashW, y),
                        end = Offset(size.width, y),
                        strokeWidth = idleStroke + (DashActiveStroke.toPx() - idleStroke) * t,
                        cap = StrokeCap.Round,
                    )
                }
            }
        }
    }
}

private val DashIdleWidth = 6.dp
private val DashActiveWidth = 13.dp
private val DashIdleStroke = 1.5.dp
private val DashActiveStroke = 2.dp
/**
 * The tap target (14×28dp) is larger than the widest dash. With 10dp spacing, each row takes 38dp.
 */
private val DashHitWidth = 14.dp
private val DashHitHeight = 28.dp
private val RailEndPadding = 2.dp
