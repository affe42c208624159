package com.evvorio.app.presentation.ui.screens.home

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.evvorio.app.domain.utils.MoonPhaseCalculator
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

@Composable
fun MoonPhaseDayCell(
    day: Int,
    phase: MoonPhaseCalculator.MoonPhase,
    isToday: Boolean,
    highlightColor: Color,
    isNextNewMoon: Boolean = false,
    onClick: (() -> Unit)? = null,
    moonAge: Double? = null,
    isActive: Boolean = true
) {
    val colors = InkWashTheme.colors
    Column(
        modifier = Modifier
            .width(32.dp)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = day.toString(),
            style = MaterialTheme.typography.labelSmall.copy(fontFamily = inkKaiFamily),
            color = if (isToday) colors.cinnabar else if (isNextNewMoon) colors.bronze else colors.paperWeathered,
            fontWeight = if (isToday || isNextNewMoon) FontWeight.Bold else FontWeight.Normal
        )

        Spacer(modifier = Modifier.height(2.dp))

        Box(
            modifier = Modifier.size(28.dp),
            contentAlignment = Alignment.Center
        ) {
            // Selection Ring for Today
            if (isToday) {
                // Pulse state: animated when active, static otherwise
                val pulseScale: State<Float>
                val pulseAlpha: State<Float>

                // Only the active cell runs an infinite transition, so inactive cells schedule no
                // ongoing animation frames; the static branch keeps the same State<Float> shape
                // for the drawing code below.
                if (isActive) {
                    val infiniteTransition = rememberInfiniteTransition(label = "todayPulse")
                    pulseScale = infiniteTransition.animateFloat(
                        initialValue = 1f,
                        targetValue = 1.4f,
                        animationSpec = infiniteRepeatable(
                            animation = tween(1500, easing = FastOutSlowInEasing),
                            repeatMode = RepeatMode.Reverse
                        ),
                        label = "pulseScale"
                    )
                    // Same duration, easing and reverse mode as the scale, so the two stay in
                    // step: at full scale 1.4 the ring is faintest at alpha 0.1.
                    pulseAlpha = infiniteTransition.animateFloat(
                        initialValue = 0.6f,
                        targetValue = 0.1f,
                        animationSpec = infiniteRepeatable(
                            animation = tween(1500, easing = FastOutSlowInEasing),
                            repeatMode = RepeatMode.Reverse
                        ),
                        label = "pulseAlpha"
                    )
                } else {
                    pulseScale = remember { mutableStateOf(1f) }
                    // 0.35 is midway between the animated alphas 0.6 and 0.1.
                    pulseAlpha = remember { mutableStateOf(0.35f) }
                }

                // requiredSize lets the 40dp canvas ignore the 28dp box constraint, so the ring
                // can spread past the icon. The largest radius is 14dp × 1.4 = 19.6dp, within the
                // canvas's 20dp half-width.
                Canvas(modifier = Modifier.requiredSize(40.dp)) { // Larger than the moon icon
                    drawCircle(
                        color = highlightColor.copy(alpha = pulseAlpha.value),
                        radius = (14.dp.toPx() * pulseScale.value),
                        style = Stroke(width = 1.dp.toPx())
                    )
                }
            }

            MoonIcon(
                phase = phase,
                size = 20.dp,
                color = highlightColor,
                moonAge = moonAge
            )
        }

        // New Moon Indicator
        if (isNextNewMoon) {
            Spacer(modifier = Modifier.height(2.dp))
            Canvas(modifier = Modifier.size(4.dp)) {
                drawCircle(
                    color = colors.bronze,
                    radius = size.minDimension / 2
                )
            }
        }
    }
}
