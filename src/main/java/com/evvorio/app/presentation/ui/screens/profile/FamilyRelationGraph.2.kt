package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.unit.dp
import com.evvorio.app.presentation.ui.theme.InkWashColors
import java.util.Locale

// 判断关系词是否指向自身：中文词原样比较，其余按大写去下划线后比较
private fun isSelfRelation(relation: String?): Boolean {
    // Null, empty and blank input all return false; blank input trims to an empty string, which
    // matches nothing below.
    if (relation.isNullOrEmpty()) return false
    val trimmed = relation.trim()
    // Non-Chinese words are uppercased with Locale.ROOT so matching does not depend on the device
    // language, and underscores are removed so "my_self" matches "MYSELF".
    return when (trimmed) {
        "本人", "我", "自己" -> true
        else -> listOf("SELF", "WO", "MYSELF", "ME")
            .contains(trimmed.uppercase(Locale.ROOT).replace("_", ""))
    }
}

// 两个布尔开关状态的读写
private fun readFlag(s: MutableState<Boolean>): Boolean = s.value

private fun writeFlag(s: MutableState<Boolean>, v: Boolean) { s.value = v }

private fun readFlagAlt(s: MutableState<Boolean>): Boolean = s.value

private fun writeFlagAlt(s: MutableState<Boolean>, v: Boolean) { s.value = v }
@Composable
private fun LegendItem(
    colors: InkWashColors,
    color: Color,
    label: String,
    dashed: Boolean = false
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // 图例色块：横线，圆头，线宽 2px；虚线时画成两段
        Canvas(
            modifier = Modifier
                .width(16.dp)
                .height(2.dp)
        ) {
            if (dashed) {
                // The first segment spans 0–35% of the width and the second 60–100%. At 16px wide
                // that is 0–5.6 and 9.6–16; each round cap adds 1px, leaving about a 2px visible
                // gap.
                val seg = size.width * 0.35f
                drawLine(
                    color = color,
                    start = Offset(0f, 1f),
                    end = Offset(seg, 1f),
                    strokeWidth = 2f,
                    cap = StrokeCap.Round
                )
                drawLine(
                    color = color,
                    start = Offset(size.width * 0.6f, 1f),
                    end = Offset(size.width, 1f),
                    strokeWidth = 2f,
                    cap = StrokeCap.Round
                )
            } else {
                drawLine(
                    color = color,
                    start = Offset(0f, 1f),
                    end = Offset(size.width, 1f),
                    strokeWidth = 2f,
                    cap = StrokeCap.Round
                )
            }
        }
        Spacer(modifier = Modifier.width(4.dp))
        Text(
            text = label,
            style = MaterialTheme.typography.labelSmall,
            color = colors.paperWeathered
        )
    }
}
