package com.evvorio.app.presentation.ui.screens.home

import android.graphics.Paint
import androidx.compose.animation.core.EaseOutCubic
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.evvorio.app.presentation.ui.theme.inkKaiFamily
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin

// Moon-cycle progress bar: lunar day labels, the animated track with its accent dot,
// and the phase names below it.
@Composable
internal fun MoonCycleProgressBar(
    moonAge: Double,
    accentColor: Color,
    trackColor: Color
) {
    // 29.530588 is the mean synodic month in days, so an age of 14.77 gives about 0.5; ages
    // outside one cycle clamp to the ends.
    val progress = ((moonAge / 29.530588f).toFloat()).coerceIn(0f, 1f)
    var progressStarted by remember { mutableStateOf(false) }

    // The target is 0 on the first frame and switches to the real progress afterwards, so the bar
    // sweeps in from empty once; later moonAge changes animate from the current value.
    LaunchedEffect(Unit) {
        progressStarted = true
    }
    val animatedProgress by animateFloatAsState(
        targetValue = if (progressStarted) progress else 0f,
        animationSpec = tween(900, 0, EaseOutCubic),
        label = "moonCycleProgressIn"
    )

    // The eight names run in cycle order from new moon; the name at index i is placed at i/8 of
    // the width below.
    val phaseNames = listOf("朔", "蛾眉", "上弦", "盈凸", "望", "亏凸", "下弦", "残月")
    // The "十五" marker sits at day 14.5 of the synodic month.
    val lunarMarks = listOf("初一" to 0f, "十五" to 14.5f / 29.530588f, "三十" to 1f)
    val indicatorSize = 6.dp

    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top) {
        Layout(
            modifier = Modifier.fillMaxWidth().height(16.dp),
            content = {
                lunarMarks.forEach { (label, _) ->
                    Text(
                        label,
                        color = trackColor.copy(0.5f),
                        style = MaterialTheme.typography.labelSmall.copy(fontFamily = inkKaiFamily)
                    )
                }
            },
            measurePolicy = { measurables, constraints ->
                val placeables = measurables.map { it.measure(constraints.copy(minWidth = 0, minHeight = 0)) }
                layout(constraints.maxWidth, constraints.maxHeight) {
                    val positions = lunarMarks.mapIndexed { index, (_, markProgress) ->
                        val markerX = constraints.maxWidth * markProgress
                        // Labels are centred on their marker, then clamped so the end labels stay
                        // inside the row: "初一" at x=0 would start half its width off the left
                        // edge.
                        val labelX = (markerX - placeables[index].width / 2f).roundToInt()
                            .coerceIn(0, constraints.maxWidth - placeables[index].width)
                        labelX
                    }
                    placeables.forEachIndexed { index, placeable ->
                        placeable.place(positions[index], ((constraints.maxHeight - placeable.height) / 2f).roundToInt())
                    }
                }
            }
        )
        BoxWithConstraints(Modifier.fillMaxWidth().height(18.dp)) {
            // The dot box is indicatorSize*2 wide, so subtracting indicatorSize centres it on the
            // progress point; the clamp keeps the whole dot visible, and coerceAtLeast keeps the
            // range non-empty on very narrow widths.
            val dotOffset = (maxWidth * animatedProgress - indicatorSize).coerceIn(0.dp, (maxWidth - indicatorSize * 2).coerceAtLeast(0.dp))
            Canvas(
                modifier = Modifier.matchParentSize(),
                onDraw = {
                    lunarMarks.forEach { (_, markerProgress) ->
                        val markerX = size.width * markerProgress
                        // Marker dots use the same fractions as the day labels, so each label sits
                        // over its dot.
                        drawCircle(trackColor.copy(0.38f), radius = 2.2.dp.toPx(), center = Offset(markerX, size.height / 2f))
                    }
                }
            )
            Canvas(
                Modifier.fillMaxWidth().height(4.dp).align(Alignment.Center),
                onDraw = {
                    drawRoundRect(trackColor.copy(0.18f), cornerRadius = CornerRadius(99.dp.toPx()))
                    val w = size.width * animatedProgress
                    drawRoundRect(Brush.horizontalGradient(listOf(accentColor.copy(0.46f), accentColor)), size = Size(w, size.height), cornerRadius = CornerRadius(99.dp.toPx()))
                }
            )
            Canvas(
                Modifier.size(indicatorSize * 2).offset(x = dotOffset).align(Alignment.CenterStart),
                onDraw = {
                    drawCircle(accentColor.copy(0.16f), radius = 5.dp.toPx())
                    drawCircle(accentColor, radius = 2.6.dp.toPx())
                    drawCircle(Color.White.copy(0.62f), radius = 1.dp.toPx())
                }
            )
        }
        Spacer(Modifier.height(4.dp))
        BoxWithConstraints(Modifier.fillMaxWidth().height(14.dp)) {
            val labelWidth = 32.dp
            phaseNames.forEachIndexed { index, phaseName ->
                val rawX = maxWidth * (index / 8f) - labelWidth / 2
                val x = rawX.coerceIn(0.dp, maxWidth - labelWidth)
                Text(
                    phaseName, Modifier.offset(x = x).width(labelWidth),
                    color = accentColor.copy(0.70f), textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.labelSmall.copy(fontFamily = inkKaiFamily)
                )
            }
        }
    }
}

@Composable
internal fun MoonPhaseGraphic(phase: Double, fraction: Double, label: String) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Canvas(Modifier.size(34.dp)) {
            val c = Offset(size.width / 2f, size.height / 2f)
            val radius = min(size.width, size.height) / 2f
            // The clip keeps the square gradient and the craters inside the disc.
            clipPath(Path().apply { addOval(Rect(c, radius)) }) {
                drawRect(Brush.radialGradient(listOf(Color(0xFF243542), Color(0xFF0C1016)), center = c, radius = radius), size = size)
                drawCircle(Color.White.copy(0.085f), radius = radius * 0.82f)
                for (i in 0 until 10) {
                    // Crater positions depend only on phase, so the same phase always draws the
                    // same pattern.
                    val a = i * 0.72f + phase.toFloat()
                    drawCircle(Color.White.copy(0.16f), radius = radius * (0.035f + (i % 4) * 0.012f), center = Offset(c.x + cos(a) * radius * 0.42f, c.y + sin(a * 1.13f) * radius * 0.38f))
                }
            }
            // The native Paint is used for BlurMaskFilter. The blur radius is radius*(1-fraction):
            // fraction 1 gives a sharp disc, and 0.25 gives 0.75*radius. The floor of 1 keeps the
            // radius positive. This is drawn outside the clip, so the glow can spread past the
            // edge.
            drawContext.canvas.nativeCanvas.drawCircle(c.x, c.y, radius, Paint().apply {
                isAntiAlias = true; color = KKJadeGraySoft.Ivory.toArgb(); this.style = Paint.Style.FILL
                maskFilter = android.graphics.BlurMaskFilter((radius * (1f - fraction.toFloat())).coerceAtLeast(1f), android.graphics.BlurMaskFilter.Blur.NORMAL)
            })
            // Drawn last, so the ring stays on top of the glow.
            drawCircle(KKJadeGraySoft.GoldLeaf.copy(0.24f), radius = radius * 0.88f, center = c, style = Stroke(0.8.dp.toPx()))
        }
        Text(label, color = KKJadeGraySoft.TextSecondary, style = MaterialTheme.typography.labelSmall.copy(fontFamily = inkKaiFamily))
    }
}
