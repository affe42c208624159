package com.evvorio.app.presentation.ui.screens.asterism

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evvorio.app.data.CelestialSignResponse
import com.evvorio.app.presentation.ui.components.InkCardOutlined
import com.evvorio.app.presentation.ui.components.InkDetailSectionHeader
import com.evvorio.app.presentation.ui.components.InkDotGlyph
import com.evvorio.app.presentation.ui.theme.InkWashColors
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

/**
 * With the defaults, the share button is still shown and enabled, but tapping it does nothing.
 */
@Composable
private fun DailySignSection(response: CelestialSignResponse, colors: InkWashColors, isSharing: Boolean = false, onShare: () -> Unit = {}) {
    val dimensions = InkWashTheme.dimensions
    // The match is exact and case-sensitive. Any other mood value, including an unexpected one,
    // falls back to bronze. The same color is reused for the badge and the headline.
    val moodColor = when (response.mood) {
        "FAVORABLE" -> colors.success
        "CHALLENGING" -> colors.cinnabar
        else -> colors.bronze
    }

    InkDetailSectionHeader(
        title = "今日星象签文",
        color = colors.info,
        actions = {
            Surface(
                onClick = onShare,
                enabled = !isSharing,
                shape = RoundedCornerShape(dimensions.chipCornerRadius),
                color = colors.info.copy(alpha = 0.1f),
                border = BorderStroke(1.dp, colors.info.copy(alpha = 0.35f)),
                content = {
                    Row(
                Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(5.dp)
            ) {
                        // While sharing, a spinner replaces the dot and the Surface above is
                        // disabled. onShare cannot fire again until the caller sets isSharing back
                        // to false.
                        if (isSharing) {
                            CircularProgressIndicator(
                                Modifier.size(12.dp),
                                color = colors.info,
                                strokeWidth = 1.5.dp
                            )
                        } else {
                            InkDotGlyph(size = 5.dp, color = colors.info.copy(alpha = 0.8f))
                        }
                        Text(if (isSharing) "生成中…" else "分享", color = colors.info, style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.SemiBold, fontFamily = inkKaiFamily)
                    }
                }
            )
        }
    )
    Spacer(Modifier.height(12.dp))
    InkCardOutlined(Modifier.fillMaxWidth()) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the name only the width left after the element tag. A long name is
            // cut with an ellipsis and never pushes the tag off the row.
            Text(
                response.xiuFullName, color = colors.paperNew,
                style = MaterialTheme.typography.titleLarge.copy(
                    fontFamily = inkKaiFamily,
                    fontWeight = FontWeight.Bold, letterSpacing = 2.sp
                ),
                maxLines = 1, overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f)
            )
            // 元素标签
            Surface(
                shape = RoundedCornerShape(dimensions.buttonCornerRadius),
                color = elementColor(response.xiuElement, colors).copy(alpha = 0.08f),
                content = {
                    Row(
                Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                    // elementColor is called twice with the same input: once at 8% alpha for the
                    // tag background and once at full strength for this text.
                    Text(
                        response.xiuElement,
                        color = elementColor(response.xiuElement, colors),
                        style = MaterialTheme.typography.labelMedium.copy(fontFamily = inkKaiFamily),
                        fontWeight = FontWeight.Medium
                    )
                }
                }
            )
        }

        Spacer(Modifier.height(10.dp))

        // 趋势芯片行
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            DailySignMoodBadge(response.mood, moodColor)
            // The strength pill needs both the flag and a non-empty dayMasterStrength. A null or
            // empty value with strengthBased true shows only the mood badge, although the footer
            // still says 八字精算.
            if (response.strengthBased && !response.dayMasterStrength.isNullOrEmpty()) {
                DailySignStrengthPill(response.dayMasterStrength, colors = colors)
            }
        }

        Spacer(Modifier.height(12.dp))

        // 主结论
        Text(response.headline, color = moodColor, style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Bold, fontFamily = inkKaiFamily))

        // 分隔线
        Spacer(Modifier.height(10.dp))
        Box(Modifier
            .fillMaxWidth()
            .height(1.dp)
            .background(colors.inkWash.copy(alpha = 0.4f)))
        Spacer(Modifier.height(10.dp))

        // 指引/忠告
        Text(response.advice, style = MaterialTheme.typography.bodySmall.copy(lineHeight = 20.sp, fontFamily = inkKaiFamily),
            color = colors.paperAged)

        // 类别
        if (response.xiuCategory.isNotEmpty()) {
            // This spacer sits inside the check, so an empty category leaves no extra gap above
            // the footer.
            Spacer(Modifier.height(10.dp))
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                Text("属", style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold, fontFamily = inkKaiFamily), color = colors.bronze,
                    modifier = Modifier
                        .border(1.dp, colors.bronze.copy(alpha = 0.4f), RoundedCornerShape(3.dp))
                        .padding(horizontal = 4.dp, vertical = 1.dp))
                Spacer(Modifier.width(6.dp))
                // weight(1f) lets a long category wrap to at most two lines beside the fixed 属 tag
                // instead of squeezing it.
                Text(
                    response.xiuCategory,
                    style = MaterialTheme.typography.bodySmall.copy(fontFamily = inkKaiFamily),
                    color = colors.paperWeathered, maxLines = 2, overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f)
                )
            }
        }

        // ── 推导来源 + 生成日期（合并为一排）──
        val (sourceLabel, sourceColor) = when {
            // Order matters: strengthBased wins even when relation is set. Only the exact string
            // "GENERIC" gives the generic label, so any other relation value, unknown ones
            // included, shows as 五行推演.
            response.strengthBased -> "八字精算" to colors.info
            response.relation != "GENERIC" -> "五行推演" to colors.bronze
            else -> "通用签" to colors.paperWeathered
        }
        Spacer(Modifier.height(12.dp))
        // This divider uses a lighter alpha (0.25 vs 0.4) than the one under the headline, keeping
        // the footer visually secondary.
        Box(Modifier
            .fillMaxWidth()
            .height(1.dp)
            .background(colors.inkWash.copy(alpha = 0.25f)))
        Spacer(Modifier.height(10.dp))
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
            modifier = Modifier.fillMaxWidth()
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(5.dp)
            ) {
                InkDotGlyph(size = 6.dp, color = sourceColor)
                Text(
                    sourceLabel,
                    style = MaterialTheme.typography.labelSmall.copy(fontFamily = inkKaiFamily, letterSpacing = 0.5.sp),
                    color = sourceColor
                )
            }
            // A null or empty date shows nothing. With SpaceBetween, the source label then stays
            // alone at the start.
            response.date?.takeIf { it.isNotEmpty() }?.let {
                Text(
                    it,
                    style = MaterialTheme.typography.labelSmall.copy(fontFamily = inkKaiFamily),
                    color = colors.paperWeathered
                )
            }
        }
    }
}
