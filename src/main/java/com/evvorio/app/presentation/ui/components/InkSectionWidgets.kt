/*
 * Draws the ink-wash styled building blocks for detail screens: a section header, a
 * value-over-label pill item with a thin separator to place between items, and a quick statistic
 * card. The header has an accent bar, a kai-font title, an optional tag box, a trailing slot and
 * an optional fading divider. Every piece reads its colours from InkWashTheme.colors during
 * composition, so each follows whatever theme is active. The text-icon quick stat card only wraps
 * its text in a Text and hands it to the composable-icon overload, which builds the whole card.
 * Nothing here holds state, and callers supply all text and callbacks.
 */
package com.evvorio.app.presentation.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

/**
 * 推衍带统一组件集 — 用于分组分割
 *
 * 设计要点：
 *   - 左侧 3dp/16dp 圆角竖排引条
 *   - 标题用楷体
 *   - 可选副标签：淡底描边印框
 *   - 末端 0.5dp 墨线渐隐
 */

/**
 * 统一分组标题 — 长列表分段，每段都要有明确的"分区"识别感
 *
 * 规范：
 *   - accent 色用于竖排引条 + 可选副标签
 *   - 可选底部墨线渐隐做视觉尾巴
 *   - trailing 插槽允许外部注入右侧操作
 */
@Composable
fun InkDetailSectionHeader(
    title: String,
    tag: String? = null,
    accentColor: Color = InkWashTheme.colors.bronze,
    onClick: (() -> Unit)? = null,
    showDivider: Boolean = false,
    modifier: Modifier = Modifier,
    trailing: @Composable (() -> Unit)? = null
) {
    // The theme colour set is read once per composition and used for the title and divider, while
    // accentColor defaults to its bronze entry.
    val colors = InkWashTheme.colors
    Column(modifier = modifier.fillMaxWidth()) {
        // The clickable modifier is added before the padding, so the tap target also covers the
        // 2dp vertical padding. When onClick is null, the row gets no click handling and no
        // ripple.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .then(
                    if (onClick != null) Modifier.clickable(onClick = onClick)
                    else Modifier
                )
                .padding(vertical = 2.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // 引条 — 竖排陶印
            Box(
                modifier = Modifier
                    .width(3.dp)
                    .height(16.dp)
                    .background(accentColor, RoundedCornerShape(2.dp))
            )
            Spacer(modifier = Modifier.width(10.dp))
            Text(
                text = title,
                color = colors.paperNew,
                style = MaterialTheme.typography.titleMedium.copy(
                    fontWeight = FontWeight.Bold,
                    fontFamily = inkKaiFamily,
                    letterSpacing = 2.sp
                )
            )
            // This weighted spacer takes all remaining row width, which pushes the tag and
            // trailing content to the right edge. Without it they would sit right after the title.
            Spacer(modifier = Modifier.weight(1f))
            // A null tag skips the box. The box is clipped, filled at 12% accent alpha and
            // bordered at 45% alpha, all with the same 2dp corner so the fill and border line up.
            if (tag != null) {
                // 副标签 — 淡底描边印框
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(2.dp))
                        .background(accentColor.copy(alpha = 0.12f))
                        .border(0.5.dp, accentColor.copy(alpha = 0.45f), RoundedCornerShape(2.dp))
                        .padding(horizontal = 8.dp, vertical = 2.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    Text(
                        text = tag,
                        color = accentColor,
                        style = MaterialTheme.typography.labelSmall.copy(
                            fontFamily = inkKaiFamily,
                            letterSpacing = 0.8.sp
                        )
                    )
                }
            }
            // The 6dp gap is added only together with trailing content, so a header without it
            // ends flush at the tag or title.
            if (trailing != null) {
                Spacer(modifier = Modifier.width(6.dp))
                trailing()
            }
        }
        // 末端墨线分隔（向右渐隐）
        if (showDivider) {
            // The divider sits 6dp under the row and spans the full width. The gradient spreads
            // its three stops evenly, running from half-alpha accent at the left, through faint
            // ink wash in the middle, to fully transparent at the right end.
            Spacer(modifier = Modifier.height(6.dp))
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(0.5.dp)
                    .background(
                        Brush.horizontalGradient(
                            listOf(
                                accentColor.copy(alpha = 0.5f),
                                colors.inkWash.copy(alpha = 0.25f),
                                Color.Transparent
                            )
                        )
                    )
            )
        }
    }
}

/**
 * 数据药丸项 — 数值在上、标签在下的竖排展示
 */
@Composable
fun InkDataPillItem(
    label: String,
    value: String
) {
    val colors = InkWashTheme.colors

    // Value is stacked above label and both are centred, so the item's width follows the wider of
    // the two texts.
    Column(
        modifier = Modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        Text(
            text = value,
            color = colors.paperNew,
            style = MaterialTheme.typography.titleSmall.copy(
                fontWeight = FontWeight.Bold,
                fontFamily = inkKaiFamily
            )
        )
        // The fontFamily passed directly here overrides the one in labelSmall, because explicit
        // Text parameters take precedence over the style.
        Text(
            text = label,
            color = colors.paperWeathered,
            fontFamily = inkKaiFamily,
            style = MaterialTheme.typography.labelSmall
        )
    }
}

/**
 * 数据药丸分隔线 — 数据药丸项之间的分隔
 */
@Composable
fun InkPillSeparator() {
    val colors = InkWashTheme.colors
    // Padding comes before width, so the separator occupies 29dp horizontally (14 + 1 + 14) while
    // only the 1dp centre strip is painted.
    Box(
        modifier = Modifier
            .padding(horizontal = 14.dp)
            .width(1.dp)
            .height(16.dp)
            .background(colors.paperWeathered.copy(alpha = 0.3f))
    )
}

/**
 * 快速统计卡 — 文字图标版
 *
 * @param label 统计标签
 * @param value 统计值
 * @param icon 图标文字
 */
@Composable
fun InkQuickStatCard(
    label: String,
    value: String,
    icon: String,
    modifier: Modifier = Modifier
) {
    // Delegates to the composable-icon overload below, passing the icon string as a 20sp kai-font
    // Text in the trailing icon slot. No colour is set on that Text.
    InkQuickStatCard(label = label, value = value, modifier = modifier) {
        Text(
            text = icon,
            fontSize = 20.sp,
            fontFamily = inkKaiFamily
        )
    }
}

/** 快速统计卡（icon 自定义 composable 版） */
@Composable
fun InkQuickStatCard(
    label: String,
    value: String,
    modifier: Modifier = Modifier,
    icon: @Composable () -> Unit
) {
    val colors = InkWashTheme.colors

    // The corner radius comes from the theme dimensions. The surface colour is fixed white
    // whatever the theme, with a 4dp shadow and a 1dp ink-wash border at 30% alpha.
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(InkWashTheme.dimensions.cardCornerRadius),
        color = Color.White,
        shadowElevation = 4.dp,
        border = BorderStroke(1.dp, colors.inkWash.copy(alpha = 0.3f))
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 14.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The icon box has a fixed 22dp height. This keeps the label and value at the same
            // vertical position across cards laid out side by side, even when their icons differ
            // in size.
            Box(
                modifier = Modifier.height(22.dp),
                contentAlignment = Alignment.Center
            ) { icon() }
            Spacer(modifier = Modifier.height(6.dp))
            // The explicit 11sp size overrides labelSmall's size. Likewise, 14sp overrides
            // titleSmall for the value below.
            Text(
                text = label,
                color = colors.paperWeathered,
                fontSize = 11.sp,
                fontFamily = inkKaiFamily,
                style = MaterialTheme.typography.labelSmall
            )
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = value,
                color = colors.paperNew,
                fontSize = 14.sp,
                style = MaterialTheme.typography.titleSmall.copy(
                    fontWeight = FontWeight.Bold,
                    fontFamily = inkKaiFamily
                )
            )
        }
    }
}
