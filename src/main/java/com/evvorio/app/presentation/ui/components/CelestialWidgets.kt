/*
 * Shared Compose pieces for feature pages: a header row, a centered hero column, an error card
 * with a retry button, and three small glyphs drawn on a Canvas. The composables hold no state of
 * their own. Text and buttons either take their colors from the caller or read them from
 * InkWashTheme.colors, and titles use inkKaiFamily. The glyph shapes come from the pixel size of
 * the Canvas, so they scale with the size passed in.
 */
package com.evvorio.app.presentation.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evvorio.app.presentation.ui.theme.InkIcons
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import com.evvorio.app.presentation.ui.theme.inkKaiFamily
import kotlin.math.cos
import kotlin.math.sin

/**
 * 功能页共用的墨金基元。
 *
 * 含功能页整页骨架：可返回标题头 / 英雄区（图标+标题+副标题+徽章）；
 * 墨金图标：星形（[InkStarGlyph]）/ 趋势箭头（[InkTrendGlyph]）/ 圆点（[InkDotGlyph]）。
 * 图标用 Compose Canvas 绘制。
 */

/** 功能页可返回标题头 —— 返回箭头、墨金标题、可选右侧插槽。 */
@Composable
fun CelestialHeader(
    title: String,
    onBack: () -> Unit,
    trailing: @Composable (() -> Unit)? = null
) {
    val colors = InkWashTheme.colors
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onBack) {
            Icon(
                painterResource(InkIcons.arrowBack),
                contentDescription = "返回",
                tint = colors.paperNew
            )
        }
        // An 8dp gap keeps the title away from the back button's touch target.
        Spacer(Modifier.width(8.dp))
        Text(
            text = title,
            color = colors.bronze,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.headlineMedium.copy(
                fontFamily = inkKaiFamily,
                letterSpacing = 2.sp
            )
        )
        // This spacer takes all leftover width, so the trailing slot sits at the right edge; with
        // no trailing slot it only fills space.
        Spacer(Modifier.weight(1f))
        trailing?.invoke()
    }
}

/**
 * 英雄区 —— 图标 + 标题 + 副标题 + 可选徽章。
 * @param icon 顶部图标插槽 @param title 标题
 * @param subtitle 副标题 @param pill 可选徽章插槽
 */
@Composable
fun CelestialHero(
    icon: @Composable () -> Unit,
    title: String,
    titleColor: Color,
    subtitle: String,
    subtitleColor: Color,
    modifier: Modifier = Modifier,
    pill: @Composable (() -> Unit)? = null
) {
    // fillMaxWidth is chained after the caller's modifier, so padding or other settings from the
    // caller still apply.
    Column(
        modifier = modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        icon()
        Spacer(Modifier.height(16.dp))
        Text(
            text = title,
            color = titleColor,
            style = MaterialTheme.typography.headlineLarge.copy(
                fontWeight = FontWeight.Bold,
                fontFamily = inkKaiFamily,
                letterSpacing = 4.sp
            )
        )
        Spacer(Modifier.height(6.dp))
        Text(
            text = subtitle,
            color = subtitleColor,
            style = MaterialTheme.typography.bodyMedium.copy(fontFamily = inkKaiFamily)
        )
        // The spacer is added only together with the pill, so a hero without a pill has no empty
        // gap at its bottom.
        if (pill != null) { Spacer(Modifier.height(16.dp)); pill() }
    }
}

/** 数据加载失败时的错误卡片 + 重试按钮。 */
@Composable
fun CelestialError(
    text: String = "星象数据获取失败",
    onRetry: () -> Unit,
    modifier: Modifier = Modifier
) {
    val colors = InkWashTheme.colors
    // The card always spans the full width, combined with whatever modifier the caller passes.
    InkCardOutlined(modifier.fillMaxWidth()) {
        Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(
                text,
                color = colors.paperAged,
                style = MaterialTheme.typography.bodyMedium.copy(fontFamily = inkKaiFamily),
                textAlign = TextAlign.Center
            )
            Spacer(Modifier.height(12.dp))
            // Retrying is left to the caller through onRetry; the card itself tracks no loading
            // state.
            InkButtonSecondary("重试", onClick = onRetry)
        }
    }
}

/** 墨金星形 —— Canvas 绘制四角星（外顶点与内顶点交替，共 8 个顶点）。 */
@Composable
internal fun InkStarGlyph(size: Dp, color: Color) {
    Canvas(Modifier.size(size)) {
        // Inside the Canvas, this.size is the pixel size of the DrawScope, not the Dp parameter
        // that shares its name.
        val cx = this.size.width / 2f; val cy = this.size.height / 2f
        // minDimension keeps the star inside a non-square box, and the 0.42 ratio sets how deep
        // the waist is; for 40px, rOut is 20 and rIn is 8.4.
        val rOut = this.size.minDimension / 2f; val rIn = rOut * 0.42f
        val path = Path()
        for (i in 0 until 8) {
            val r = if (i % 2 == 0) rOut else rIn
            // The angle steps by 45° and starts at -90°, so vertex 0 is at the top; the even
            // (outer) points land at the top, right, bottom and left, and the inner points land on
            // the diagonals.
            val ang = Math.PI / 4 * i - Math.PI / 2
            val x = cx + (r * cos(ang)).toFloat(); val y = cy + (r * sin(ang)).toFloat()
            if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
        }
        // close() joins the last inner vertex back to the top point before the path is filled.
        path.close(); drawPath(path, color)
    }
}

/** 墨金上涨/下跌箭头 —— Canvas 绘制三角。 */
@Composable
internal fun InkTrendGlyph(up: Boolean, size: Dp, color: Color) {
    Canvas(Modifier.size(size)) {
        val w = this.size.width; val h = this.size.height
        val path = Path()
        // The up triangle has its apex at 15% of the height and its base at 80%; for a 20px box
        // that is (10,3), (17,16) and (3,16). The down triangle mirrors this with its base at 20%
        // of the height.
        if (up) { path.moveTo(w / 2f, h * 0.15f); path.lineTo(w * 0.85f, h * 0.8f); path.lineTo(w * 0.15f, h * 0.8f) }
        else { path.moveTo(w / 2f, h * 0.85f); path.lineTo(w * 0.85f, h * 0.2f); path.lineTo(w * 0.15f, h * 0.2f) }
        path.close(); drawPath(path, color)
    }
}

/** 墨金圆点 —— Canvas 绘制实心圆。 */
@Composable
internal fun InkDotGlyph(size: Dp, color: Color) {
    Canvas(Modifier.size(size)) {
        // The radius is half the smaller side, so the dot stays round and centered in a non-square
        // box.
        drawCircle(color, radius = this.size.minDimension / 2f,
            center = Offset(this.size.width / 2f, this.size.height / 2f))
    }
}
