/*
 * Draws one asterism as a star chart on a full-width canvas 220dp high, plus two small legend
 * rows. AsterismChart fits one padded box around the mansions' ecliptic longitudes and latitudes
 * and the Milky Way points, and projects each point into canvas pixels. It then passes those
 * offsets, two paths, the measured labels and dp sizes converted to pixels to
 * AsterismBackgroundDrawer, which it invokes on the canvas's draw scope. The two animation values
 * from one infinite transition are passed as lambdas, so their current values are read while
 * drawing.
 */
package com.evvorio.app.presentation.ui.screens.home

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evvorio.app.domain.utils.SiXiangAsterismData
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

/**
 * 四象星图：按黄经 / 黄纬把七宿投影到画布，叠画散星、流星、银河、象身连线、宿星（按当日可见度明暗）与宿名。
 *
 * @param visibility 各宿当日可见度 0..1，与 data.mansions 同序
 * @param darkBackground 画在夜空底上（true）或纸色底上（false）
 */
@Composable
fun AsterismChart(
    data: SiXiangAsterismData,
    visibility: List<Double>,
    accent: Color,
    darkBackground: Boolean,
) {
    val colors = InkWashTheme.colors
    val textMeasurer = rememberTextMeasurer()
    val transition = rememberInfiniteTransition(label = "asterismChart")
    // Progress runs from 0 to 1 linearly over 7000 ms, then jumps back to 0 instead of reversing.
    val meteor = transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(7000, easing = LinearEasing), RepeatMode.Restart),
        label = "meteor"
    )
    // Eases from 0.7 to 1 and back over 2400 ms each way, so it never falls below 0.7.
    val breath = transition.animateFloat(
        initialValue = 0.7f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(2400), RepeatMode.Reverse),
        label = "starBreath"
    )
    val labelColor = if (darkBackground) Color.White.copy(alpha = 0.75f) else colors.paperAged

    Canvas(Modifier.fillMaxWidth().height(220.dp)) {
        val w = size.width
        val h = size.height
        // Stars and Milky Way points share one box so both layers use one scale. The list must not
        // be empty, because minOf throws on an empty collection.
        val points = data.mansions.map { it.orbitalDeg to it.yPct } + data.milkyWayPath
        // The 6-degree pad keeps each span at least 12, so the projection never divides by zero,
        // even when every point has the same longitude.
        val bounds = Bounds4(
            minLon = points.minOf { it.first } - 6.0,
            maxLon = points.maxOf { it.first } + 6.0,
            minLat = points.minOf { it.second } - 6.0,
            maxLat = points.maxOf { it.second } + 6.0
        )
        // 东在左：黄经越大越靠左；黄纬越高越靠上。
        fun project(lon: Double, lat: Double) = Offset(
            ((bounds.maxLon - lon) / (bounds.maxLon - bounds.minLon) * w).toFloat(),
            ((bounds.maxLat - lat) / (bounds.maxLat - bounds.minLat) * h).toFloat()
        )
        // Worked example: longitudes 10 to 50 give minLon 4 and maxLon 56. Longitude 56 then maps
        // to x = 0, 30 maps to w/2 and 4 maps to w. The highest padded latitude maps to y = 0.
        val mansionOffsets = data.mansions.map { project(it.orbitalDeg, it.yPct) }
        // The points are joined in list order, with the first one starting the path; an empty
        // milkyWayPath gives an empty path.
        val milkyWay = Path().apply {
            data.milkyWayPath.forEachIndexed { i, (lon, lat) ->
                val p = project(lon, lat)
                if (i == 0) moveTo(p.x, p.y) else lineTo(p.x, p.y)
            }
        }
        // Links the stars in data.mansions order as an open polyline, so the last star is not
        // joined back to the first.
        val body = Path().apply {
            mansionOffsets.forEachIndexed { i, p -> if (i == 0) moveTo(p.x, p.y) else lineTo(p.x, p.y) }
        }
        // 散星按索引确定性散布，不随重绘跳动。
        val scatter = (0 until 36).map { i ->
            Offset(((i * 71 + 13) % 100) / 100f * w, ((i * 37 + 29) % 100) / 100f * h) to (0.15f + (i % 5) * 0.08f)
        }
        // Each name is measured inside this draw block and centred under its star, 8dp below it. A
        // label 30px wide under a star at x = 100 starts at x = 85.
        val labels = data.mansions.mapIndexed { i, mansion ->
            val layout = textMeasurer.measure(mansion.name, TextStyle(fontSize = 12.sp, fontFamily = inkKaiFamily))
            val at = mansionOffsets[i]
            MansionLabelSpec(layout, Offset(at.x - layout.size.width / 2f, at.y + 8.dp.toPx()), labelColor)
        }
        // The scatter pairs come from fixed index arithmetic. Index 1 gives (84% w, 66% h) with
        // 0.23 as its second value, and the second value steps from 0.15 to 0.47 by index mod 5.
        // Every mansion gets a reader of the same breath value, so all stars pulse together.
        AsterismBackgroundDrawer(
            scatterOffsets = scatter,
            meteorProgressReader = { meteor.value },
            w = w,
            h = h,
            meteorStroke = 1.5.dp.toPx(),
            meteorHeadRadius = 1.8.dp.toPx(),
            meteorGlowRadius = 5.dp.toPx(),
            darkBackground = darkBackground,
            colors = colors,
            milkyWayPath = milkyWay,
            milkyGlowStroke = 18.dp.toPx(),
            milkyDashStroke = 1.dp.toPx(),
            milkyDashOn = 6.dp.toPx(),
            milkyDashOff = 4.dp.toPx(),
            bodyPath = body,
            accent = accent,
            bodyStroke = 1.2.dp.toPx(),
            mansionOffsets = mansionOffsets,
            mansionLabels = labels,
            scatterStarRadius = 0.8.dp.toPx(),
            visibility = visibility,
            starBreathReaders = data.mansions.map { { breath.value } },
            starBaseRadius = 2.dp.toPx(),
            starVisFactor = 2.dp.toPx(),
            starHaloOffset = 2.dp.toPx(),
            starStrokeWidth = 0.8.dp.toPx()
        )(this)
    }
}

/** 图例：实心点 + 文字。 */
@Composable
fun LegendDot(color: Color, label: String) {
    // An 8dp filled dot sits 6dp to the left of its label, and both are centred vertically.
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        Canvas(Modifier.size(8.dp)) { drawCircle(color) }
        Text(label, color = InkWashTheme.colors.paperWeathered, fontSize = 11.sp, fontFamily = inkKaiFamily)
    }
}

/** 图例：线段（虚线或实线）+ 文字。 */
@Composable
fun LegendDash(color: Color, dashed: Boolean, label: String) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        Canvas(Modifier.width(18.dp).height(8.dp)) {
            // Draws the line through the vertical middle of an 18 by 8 dp box. When dashed it uses
            // 4dp dashes with 3dp gaps; otherwise pathEffect is null and the line is solid.
            drawLine(
                color = color,
                start = Offset(0f, size.height / 2f),
                end = Offset(size.width, size.height / 2f),
                strokeWidth = 1.5.dp.toPx(),
                pathEffect = if (dashed) PathEffect.dashPathEffect(floatArrayOf(4.dp.toPx(), 3.dp.toPx())) else null
            )
        }
        Text(label, color = InkWashTheme.colors.paperWeathered, fontSize = 11.sp, fontFamily = inkKaiFamily)
    }
}
