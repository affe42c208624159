/*
 * Draws a row of five vertical bars, one per element count, each scaled against the largest of the
 * five so the biggest bar fills its track. ElementBalanceChart finds the shared maximum and passes
 * it, with each value and theme colour, to ElementBar. ElementBar animates its fill fraction,
 * paints a faint full-height track under a gradient bar rising from the bottom, and prints the
 * number and label below.
 */
package com.evvorio.app.presentation.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

/**
 * 五行能量平衡图
 */
@Composable
fun ElementBalanceChart(
    modifier: Modifier = Modifier,
    wood: Int = 0,
    fire: Int = 0,
    earth: Int = 0,
    metal: Int = 0,
    water: Int = 0
) {
    // The trailing 1 keeps the divisor at least 1, so all-zero input draws empty bars instead of
    // dividing by zero; values 3, 6, 0, 2, 1 give a maximum of 6.
    val maxValue = maxOf(wood, fire, earth, metal, water, 1)
    val colors = InkWashTheme.colors

    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.Top
    ) {
        // Every bar gets the same maxValue, so heights are comparable: with maximum 6, the fire
        // bar is full and a wood value of 3 fills half.
        ElementBar("木", wood, maxValue, colors.elementWood)
        ElementBar("火", fire, maxValue, colors.elementFire)
        ElementBar("土", earth, maxValue, colors.elementEarth)
        ElementBar("金", metal, maxValue, colors.elementMetal)
        ElementBar("水", water, maxValue, colors.elementWater)
    }
}

@Composable
private fun ElementBar(
    label: String,
    value: Int,
    maxValue: Int,
    color: Color
) {
    // From ElementBalanceChart maxValue is always at least 1, so the else branch only serves other
    // callers.
    val fraction = if (maxValue > 0) value.toFloat() / maxValue else 0f
    // Animates the fraction over 1000 ms whenever it changes; on first composition it starts at
    // the target value.
    val animatedHeight by animateFloatAsState(
        targetValue = fraction,
        animationSpec = tween(1000, easing = FastOutSlowInEasing),
        label = "barHeight"
    )

    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        // 柱状条
        Box(
            modifier = Modifier.width(24.dp).height(80.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Canvas(modifier = Modifier.fillMaxSize()) {
                drawRoundRect(
                    color = color.copy(alpha = 0.2f),
                    topLeft = Offset.Zero,
                    size = size,
                    cornerRadius = CornerRadius(12f)
                )
                // The bar is anchored to the bottom, so its top edge sits at height minus
                // barHeight; in a 200 px box at fraction 0.5 it spans 100 to 200 px.
                val barHeight = size.height * animatedHeight
                drawRoundRect(
                    brush = Brush.verticalGradient(listOf(color, color.copy(alpha = 0.7f))),
                    topLeft = Offset(0f, size.height - barHeight),
                    size = Size(size.width, barHeight),
                    cornerRadius = CornerRadius(12f)
                )
            }
        }

        Spacer(modifier = Modifier.height(4.dp))

        Text(
            text = value.toString(),
            color = color,
            fontFamily = inkKaiFamily,
            style = MaterialTheme.typography.labelMedium
        )
        // The label always uses paperAged, while the number above it takes the element colour.
        Text(
            text = label,
            color = InkWashTheme.colors.paperAged,
            fontFamily = inkKaiFamily,
            style = MaterialTheme.typography.labelSmall
        )
    }
}
