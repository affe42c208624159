/*
 * Renders a quoted text as a card: a row with a faint bronze background holds a thin bronze bar on
 * the left, the text in a weighted column, and a small seal at the top right. The row's
 * IntrinsicSize.Min height lets the bar fill exactly the height of the tallest child.
 * MiniSealStamp draws the seal on a Canvas, using a Compose stroke for the frame and an Android
 * Paint on the native canvas for the glyph. All colors come from InkWashTheme.
 */
package com.evvorio.app.presentation.ui.components

import android.graphics.Paint
import android.graphics.Typeface

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.evvorio.app.presentation.ui.theme.InkWashTheme
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

/**
 * 锦囊妙计方块卡片
 *
 * @param text 锦囊妙计文字
 * @param modifier 外部修饰符
 * @param accentColor 强调色
 */
@Composable
fun MasterWordsCard(
    text: String,
    modifier: Modifier = Modifier,
    accentColor: Color = InkWashTheme.colors.cinnabar,
) {
    val colors = InkWashTheme.colors
    // IntrinsicSize.Min fixes the row height to its children's intrinsic height, so the bar's
    // fillMaxHeight stretches to match the text instead of depending on the parent's constraints.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Min)
            .background(
                colors.bronze.copy(alpha = 0.03f),
                shape = RoundedCornerShape(6.dp),
            )
            .padding(start = 0.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // 左侧竖条（铜色）
        Box(
            modifier = Modifier
                .width(3.dp)
                .fillMaxHeight()
                .defaultMinSize(minHeight = 48.dp)
                .background(
                    colors.bronze.copy(alpha = 0.15f),
                    shape = RoundedCornerShape(topStart = 6.dp, bottomStart = 6.dp),
                ),
        )

        // 内容区：楷体
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 14.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The text is always wrapped in corner brackets, so an empty string still shows the
            // two brackets.
            Text(
                text = "「$text」",
                color = colors.paperNew,
                style = MaterialTheme.typography.bodyLarge.copy(
                    lineHeight = 26.sp,
                    fontWeight = FontWeight.Normal,
                    fontFamily = inkKaiFamily,
                ),
            )
        }

        // 迷你印章
        MiniSealStamp(
            color = colors.bronze,
            modifier = Modifier
                .padding(end = 10.dp, top = 10.dp)
                .size(20.dp),
        )
    }
}

/**
 * Draws a square frame with one centered glyph, scaled to whatever size the modifier gives; the
 * card passes 20dp.
 */
@Composable
private fun MiniSealStamp(
    color: Color,
    modifier: Modifier = Modifier,
) {
    Canvas(modifier = modifier) {
        // A stroke is centered on its path, so the frame is inset by half the stroke width. For a
        // 20dp box with a 1.5dp stroke, the rect starts at 0.75dp and is 18.5dp wide, so the outer
        // edge runs from 0 to 20dp.
        val strokeWidth = 1.5.dp.toPx()
        val strokeColor = color.copy(alpha = 0.7f)
        val half = strokeWidth / 2f

        // 方框
        drawRect(
            color = strokeColor,
            topLeft = Offset(half, half),
            size = Size(size.width - strokeWidth, size.height - strokeWidth),
            style = Stroke(width = strokeWidth),
        )

        // 印文
        val paint = Paint().apply {
            // This converts the Compose color's 0..1 channels to the 0..255 ints that Paint needs,
            // truncating fractions. Alpha is scaled by 0.8, so an opaque color gives 204.
            this.color = android.graphics.Color.argb(
                (color.alpha * 0.8f * 255).toInt(),
                (color.red * 255).toInt(),
                (color.green * 255).toInt(),
                (color.blue * 255).toInt(),
            )
            // The glyph size is tied to the canvas width, giving 55% of the box.
            textSize = size.width * 0.55f
            textAlign = Paint.Align.CENTER
            isAntiAlias = true
            typeface = Typeface.DEFAULT_BOLD
        }
        // With Align.CENTER, x is the horizontal middle, while y is the baseline. Shifting the
        // baseline down by 0.35 of the text size puts the glyph body near the vertical center.
        drawContext.canvas.nativeCanvas.drawText(
            "印",
            size.width / 2f,
            size.height / 2f + paint.textSize * 0.35f,
            paint,
        )
    }
}
