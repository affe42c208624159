package com.evvorio.app.presentation.ui.screens.asterism

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evvorio.app.presentation.ui.theme.InkWashColors
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

// Pill showing the day master's strength, tinted by the strength level.
@Composable
private fun DailySignStrengthPill(
    strength: String,
    colors: InkWashColors,
) {
    val dims = InkWashTheme.dimensions
    // Any unrecognised strength falls back to bronze, the same colour as "休", so it renders
    // identically to that level.
    val strengthColor =
        when (strength) {
            "旺" -> colors.success

            "相" -> colors.info

            "休" -> colors.bronze

            "囚" -> colors.bronzeDeep

            "死" -> colors.cinnabar

            else -> colors.bronze
        }
    // The fill is 8% and the border 20% of the strength colour, so the pill is a faint tint while
    // the text stays at full colour.
    Surface(
        shape = RoundedCornerShape(dims.cardCornerRadius),
        color = strengthColor.copy(alpha = 0.08f),
        border = BorderStroke(1.dp, strengthColor.copy(alpha = 0.2f)),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(5.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("日主", color = strengthColor.copy(alpha = 0.7f), fontSize = 11.sp, fontFamily = inkKaiFamily)
            Text(strength, color = strengthColor, fontSize = 13.sp, fontWeight = FontWeight.Bold, fontFamily = inkKaiFamily)
        }
    }
}

/**
 * Badge with a coloured dot and a one-character mood label. The colour comes from the caller and
 * is not derived from mood, so the two can disagree.
 */
@Composable
private fun DailySignMoodBadge(
    mood: String,
    moodColor: Color,
) {
    val dims = InkWashTheme.dimensions
    // Only the exact uppercase strings "FAVORABLE" and "CHALLENGING" are matched. Any other value,
    // including lowercase or empty, shows "平".
    val label =
        when (mood) {
            "FAVORABLE" -> "吉"

            "CHALLENGING" -> "慎"

            else -> "平"
        }
    Surface(
        shape = RoundedCornerShape(dims.cardCornerRadius),
        color = moodColor.copy(alpha = 0.08f),
        border = BorderStroke(1.dp, moodColor.copy(alpha = 0.2f)),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Canvas(modifier = Modifier.size(8.dp)) {
                // Half the smaller side keeps the dot a full circle inside its 8dp box.
                drawCircle(
                    color = moodColor,
                    radius = size.minDimension / 2f,
                    center = Offset(size.width / 2f, size.height / 2f),
                )
            }
            Text(label, color = moodColor, fontSize = 13.sp, fontWeight = FontWeight.Bold, fontFamily = inkKaiFamily)
        }
    }
}

/** 五行色映射 */
private fun elementColor(
    element: String,
    colors: InkWashColors,
): Color =
    when (element) {
        "金" -> colors.elementMetal
        "木" -> colors.elementWood
        "水" -> colors.elementWater
        "火" -> colors.elementFire
        "土" -> colors.elementEarth
        else -> colors.bronze
    }
