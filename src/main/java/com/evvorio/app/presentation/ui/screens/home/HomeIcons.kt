/*
 * Draws four small line icons on fixed-size canvases, each in one colour given by the caller.
 * Every icon derives its geometry from the canvas size, so the proportions hold at any density,
 * and strokes are 1.2dp wide. Repeated marks, the eight trigram lines and the twelve ticks, are
 * drawn once and rotated around the centre.
 */
package com.evvorio.app.presentation.ui.screens.home

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.unit.dp

// 首页功能入口的线描图标：细墨线条，颜色由调用方指定。

/** 八卦图标：八方短爻环绕太极圆。 */
@Composable
fun BaGuaIcon(color: Color) {
    Canvas(Modifier.size(32.dp)) {
        val c = center
        // The ring geometry is given in fractions of r, half the shorter side. At 32dp, r is 16dp,
        // so each line sits 12.48dp from the centre and is 8.32dp long.
        val r = size.minDimension / 2f
        val stroke = 1.2.dp.toPx()
        // 太极：外圆 + S 形分界
        drawCircle(color, radius = r * 0.34f, center = c, style = Stroke(stroke))
        // Two quadratic curves run from the top of the inner circle through its centre to its
        // bottom, bowing right and then left.
        val s = Path().apply {
            moveTo(c.x, c.y - r * 0.34f)
            quadraticTo(c.x + r * 0.3f, c.y - r * 0.17f, c.x, c.y)
            quadraticTo(c.x - r * 0.3f, c.y + r * 0.17f, c.x, c.y + r * 0.34f)
        }
        drawPath(s, color, style = Stroke(stroke))
        // 八方各一爻：偶数方位为阳爻（实线），奇数方位为阴爻（断线）
        for (i in 0 until 8) {
            rotate(i * 45f, c) {
                val y = c.y - r * 0.78f
                val half = r * 0.26f
                if (i % 2 == 0) {
                    drawLine(color, Offset(c.x - half, y), Offset(c.x + half, y), stroke, StrokeCap.Round)
                } else {
                    // Each half of a broken line stops a quarter of half from the centre, leaving
                    // a gap of 0.13r in the middle.
                    drawLine(color, Offset(c.x - half, y), Offset(c.x - half * 0.25f, y), stroke, StrokeCap.Round)
                    drawLine(color, Offset(c.x + half * 0.25f, y), Offset(c.x + half, y), stroke, StrokeCap.Round)
                }
            }
        }
    }
}

/** 日历图标：页框、两枚吊环与一枚朱点。 */
@Composable
fun CalendarIcon(color: Color) {
    Canvas(Modifier.size(28.dp)) {
        val w = size.width
        val h = size.height
        val stroke = 1.2.dp.toPx()
        // The frame covers 12% to 88% of the width and 20% to 88% of the height. The rings below
        // start at 10% of the height, so they cross the frame's top edge.
        drawRoundRect(
            color, topLeft = Offset(w * 0.12f, h * 0.2f), size = Size(w * 0.76f, h * 0.68f),
            cornerRadius = CornerRadius(2.dp.toPx()), style = Stroke(stroke)
        )
        drawLine(color, Offset(w * 0.12f, h * 0.38f), Offset(w * 0.88f, h * 0.38f), stroke)
        drawLine(color, Offset(w * 0.32f, h * 0.1f), Offset(w * 0.32f, h * 0.28f), stroke, StrokeCap.Round)
        drawLine(color, Offset(w * 0.68f, h * 0.1f), Offset(w * 0.68f, h * 0.28f), stroke, StrokeCap.Round)
        drawCircle(color, radius = w * 0.08f, center = Offset(w * 0.5f, h * 0.62f))
    }
}

/** 心形图标：两段贝塞尔勾勒的心。 */
@Composable
fun HeartIcon(color: Color) {
    Canvas(Modifier.size(28.dp)) {
        val w = size.width
        val h = size.height
        val heart = Path().apply {
            // Starts at the bottom tip. Four cubic segments, mirrored about x = 0.5, trace the
            // left lobe, dip to (0.5, 0.32) and trace the right lobe back to the tip.
            moveTo(w * 0.5f, h * 0.86f)
            cubicTo(w * 0.1f, h * 0.6f, w * 0.02f, h * 0.3f, w * 0.26f, h * 0.2f)
            cubicTo(w * 0.4f, h * 0.14f, w * 0.48f, h * 0.24f, w * 0.5f, h * 0.32f)
            cubicTo(w * 0.52f, h * 0.24f, w * 0.6f, h * 0.14f, w * 0.74f, h * 0.2f)
            cubicTo(w * 0.98f, h * 0.3f, w * 0.9f, h * 0.6f, w * 0.5f, h * 0.86f)
            close()
        }
        drawPath(heart, color, style = Stroke(1.2.dp.toPx()))
    }
}

/** 天地盘图标：外方（地盘）内圆（天盘），中置一点。 */
@Composable
fun TianDiPanIcon(color: Color) {
    Canvas(Modifier.size(28.dp)) {
        val w = size.width
        val stroke = 1.2.dp.toPx()
        // Uses the width for both axes, which holds only because the canvas is square.
        drawRect(color, topLeft = Offset(w * 0.1f, w * 0.1f), size = Size(w * 0.8f, w * 0.8f), style = Stroke(stroke))
        drawCircle(color, radius = w * 0.3f, center = center, style = Stroke(stroke))
        // 十二地支刻度：圆外短线
        for (i in 0 until 12) {
            rotate(i * 30f, center) {
                // The ticks run from the circle at 0.3w out to 0.37w, which stays inside the
                // square's edge at 0.4w from the centre.
                drawLine(color, Offset(center.x, center.y - w * 0.3f), Offset(center.x, center.y - w * 0.37f), stroke)
            }
        }
        drawCircle(color, radius = w * 0.05f, center = center)
    }
}
