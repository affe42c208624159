package com.evvorio.app.presentation.ui.screens.hehun

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

// ═══════════════════════════════════════════════════════════════════════════════
// 和谐维度细胞
// ═══════════════════════════════════════════════════════════════════════════════
@Composable
private fun DimensionCell(
    name: String,
    score: Int,
    description: String,
    modifier: Modifier = Modifier
) {
    val colors = InkWashTheme.colors
    // Only the sign of the score picks the color, not its size. The bar and the score text share
    // this color.
    val statusColor = when {
        score > 0 -> colors.success
        score < 0 -> colors.cinnabar
        else -> colors.paperWeathered
    }
    // Negative scores already carry their minus sign, so only positive ones get a plus. Zero shows
    // as "0" with no sign, for example 5 → "+5", -3 → "-3", 0 → "0".
    val scoreText = if (score > 0) "+$score" else "$score"

    // IntrinsicSize.Min sizes the row to its content's height, so the bar's fillMaxHeight matches
    // the text column. Without it, the bar could stretch to the full height the parent allows.
    Row(modifier = modifier.height(IntrinsicSize.Min)) {
        // 左侧竖线
        Box(
            modifier = Modifier
                .width(2.5.dp)
                .fillMaxHeight()
                .background(statusColor.copy(alpha = 0.7f), RoundedCornerShape(1.dp))
        )
        // 右侧内容
        Column(
            modifier = Modifier
                .weight(1f)
                .background(
                    colors.inkDense,
                    RoundedCornerShape(topEnd = 2.dp, bottomEnd = 2.dp)
                )
                .padding(horizontal = 8.dp, vertical = 7.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // 维度名称 + 分数
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = name,
                    color = colors.paperNew,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = inkKaiFamily
                )
                // SpaceBetween keeps the score at the right edge however long the name is.
                Text(
                    text = scoreText,
                    color = statusColor,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = inkKaiFamily
                )
            }
            Spacer(modifier = Modifier.height(3.dp))
            // 描述（最多三行）
            Text(
                text = description,
                color = colors.paperAged,
                fontSize = 11.sp,
                fontFamily = inkKaiFamily,
                lineHeight = 14.sp,
                maxLines = 3
            )
        }
    }
}
