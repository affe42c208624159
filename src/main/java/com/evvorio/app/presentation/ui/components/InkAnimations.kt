package com.evvorio.app.presentation.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.EaseOutCubic
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import kotlin.math.cos
import kotlin.math.sin

/**
 * Animation utilities for ink wash painting aesthetic.
 * 
 * Provides organic animations inspired by ink diffusion on rice paper:
 * - Soft, flowing transitions (no harsh cuts)
 * - Irregular diffusion patterns
 * - Elegant timing curves
 */

/**
 * Animated ink diffusion effect that expands from a point.
 * Creates an organic, irregular spreading effect like ink on rice paper.
 * 
 * @param trigger Activation trigger
 * @param center Center point of diffusion (normalized 0-1)
 * @param color Ink color for the diffusion
 * @param colorAlpha Base alpha applied to the ink color
 * @param maxRadiusFraction Maximum radius as fraction of container
 * @param durationMs Animation duration in milliseconds
 * @param onFinished Callback when animation completes
 */
@Composable
fun InkDiffusionAnimation(
    trigger: Boolean,
    modifier: Modifier = Modifier,
    center: Offset = Offset(0.5f, 0.5f),
    color: Color = InkWashTheme.colors.paperNew,
    colorAlpha: Float = 0.10f,
    maxRadiusFraction: Float = 0.6f,
    durationMs: Int = 800,
    onFinished: () -> Unit = {}
) {
    var isAnimating by remember { mutableStateOf(false) }
    val progress = remember { Animatable(0f) }

    LaunchedEffect(trigger) {
        // A trigger that arrives while a run is in progress is ignored, and snapTo replays a later
        // run from zero. onFinished runs only after animateTo completes.
        if (trigger && !isAnimating) {
            isAnimating = true
            try {
                progress.snapTo(0f)
                progress.animateTo(
                    1f,
                    animationSpec = tween(durationMillis = durationMs, easing = EaseOutCubic)
                )
            } finally {
                isAnimating = false
            }
            onFinished()
        }
    }

    // Nothing is drawn until the first run moves progress off zero. After a run, progress stays at
    // 1, so the shape remains on screen at half the base alpha: 0.10 becomes 0.05 with the
    // defaults.
    if (progress.value > 0.001f) {
        Canvas(modifier = modifier.fillMaxSize()) {
            drawInkDiffusion(
                progress = progress.value,
                center = Offset(center.x * size.width, center.y * size.height),
                maxRadius = size.minDimension * maxRadiusFraction,
                color = color.copy(alpha = colorAlpha * (1f - progress.value * 0.5f)) // Fade out toward end
            )
        }
    }
}

/**
 * Draws an irregular ink diffusion pattern.
 * Draws a noisy main shape and, past 30% progress, a fainter outer halo.
 */
private fun DrawScope.drawInkDiffusion(
    progress: Float,
    center: Offset,
    maxRadius: Float,
    color: Color,
    numPoints: Int = 72,
    noiseSeed: Long = 42L
) {
    val currentRadius = progress * maxRadius
    // Edge noise is 20 dp at progress 0 and shrinks linearly to 0 at progress 1, so the final edge
    // is a clean circle.
    val irregularity = 20.dp.toPx() * (1f - progress) // Diffusion becomes more uniform as it expands
    
    // Draw main diffusion shape with irregular edges
    val path = Path()
    
    for (i in 0 until numPoints) {
        // 72 points gives a 5° step, and close() joins the last point back to the first.
        val angle = (i.toFloat() / numPoints) * 2f * Math.PI.toFloat()
        
        // Add noise-based irregularity to the radius
        val noise = (sin(angle * 5 + noiseSeed) * 0.4f +
                     sin(angle * 3 + noiseSeed * 1.3f) * 0.3f +
                     cos(angle * 7 + noiseSeed * 0.7f) * 0.3f)
        
        val pointRadius = currentRadius + noise * irregularity
        
        val x = center.x + pointRadius * cos(angle)
        val y = center.y + pointRadius * sin(angle)
        
        if (i == 0) {
            path.moveTo(x, y)
        } else {
            path.lineTo(x, y)
        }
    }
    path.close()
    
    drawPath(path = path, color = color)
    
    // Draw an outer halo that fades in as the diffusion spreads
    if (progress > 0.3f) {
        val ringRadius = currentRadius * 1.4f
        val ringPath = Path()
        
        for (i in 0 until numPoints) {
            val angle = (i.toFloat() / numPoints) * 2f * Math.PI.toFloat()
            // Noise here stays within ±0.8 and is scaled by half the irregularity, so the halo
            // edge is calmer than the main shape.
            val noise = (sin(angle * 4 + noiseSeed + 1f) * 0.5f +
                         cos(angle * 6 + noiseSeed + 2f) * 0.3f)
            val pointRadius = ringRadius + noise * irregularity * 0.5f
            
            val x = center.x + pointRadius * cos(angle)
            val y = center.y + pointRadius * sin(angle)
            
            if (i == 0) {
                ringPath.moveTo(x, y)
            } else {
                ringPath.lineTo(x, y)
            }
        }
        ringPath.close()
        
        drawPath(
            path = ringPath, 
            color = color.copy(alpha = color.alpha * 0.4f * (progress - 0.3f) / 0.7f)
        )
    }
}

/**
 * Character-by-character reveal animation for text.
 * Creates a flowing ink-appearing effect where characters fade in sequentially.
 * 
 * @param text The text being revealed
 * @param charDelayMs Delay between each character reveal in milliseconds
 * @param durationMs Duration for each character's animation
 */
@Composable
fun rememberCharacterRevealState(
    text: String,
    charDelayMs: Int = 150,
    durationMs: Int = 300
): List<CharRevealInfo> {
    val characters = remember(text) { text.toList() }
    var visible by remember { mutableStateOf(false) }
    
    LaunchedEffect(Unit) {
        visible = true
    }
    
    return characters.mapIndexed { index, char ->
        val delay = index * charDelayMs
        val alpha = animateFloatAsState(
            targetValue = if (visible) 1f else 0f,
            animationSpec = tween(
                durationMillis = durationMs,
                delayMillis = delay,
                easing = EaseOutCubic
            ),
            label = "charAlpha$index"
        )
        val offset = animateFloatAsState(
            targetValue = if (visible) 0f else 12f,
            animationSpec = tween(
                durationMillis = durationMs,
                delayMillis = delay,
                easing = EaseOutCubic
            ),
            label = "charOffset$index"
        )
        CharRevealInfo(
            char,
            alpha.value,
            offset.value
        )
    }
}

/**
 * Staggered item animation state.
 * Returns alpha and translation for items that enter with sequential delays.
 * 
 * @param index Item index in the list
 * @param staggerDelayMs Delay between each item in milliseconds
 * @param durationMs Duration for each item's animation
 */
@Composable
fun rememberStaggeredItemState(
    index: Int,
    staggerDelayMs: Int = 50,
    durationMs: Int = 200
): StaggeredItemState {
    // Delay grows linearly with index, so with the defaults index 6 starts at 300 ms.
    val delay = index * staggerDelayMs
    var visible by remember { mutableStateOf(false) }
    
    // The first frame composes with the hidden targets, then this flips them. The value change is
    // what makes animateFloatAsState run the tween.
    LaunchedEffect(Unit) {
        visible = true
    }
    
    val alpha = animateFloatAsState(
        targetValue = if (visible) 1f else 0f,
        animationSpec = tween(
            durationMillis = durationMs,
            delayMillis = delay,
            easing = EaseOutCubic
        ),
        label = "staggerAlpha$index"
    )
    
    val offset = animateFloatAsState(
        targetValue = if (visible) 0f else 12f,
        animationSpec = tween(
            durationMillis = durationMs,
            delayMillis = delay,
            easing = EaseOutCubic
        ),
        label = "staggerOffset$index"
    )
    
    return StaggeredItemState(
        alpha.value,
        offset.value
    )
}
