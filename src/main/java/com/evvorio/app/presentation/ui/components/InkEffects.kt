/*
 * Draws four decorative ink effects on Compose canvases: rising smoke puffs, a one-shot ring
 * ripple, drifting leaf outlines and a left-to-right brush reveal over wrapped content. The smoke
 * and leaf effects loop forever on an infinite transition, and their particles come from a
 * fixed-seed Random inside remember, so the same layout repeats. The ripple and the reveal run
 * once, driven by a Boolean through an Animatable or animateFloatAsState. Each effect turns one
 * animated fraction into positions, radii and alphas as fractions of the canvas size, so the look
 * scales with the modifier's bounds.
 */
package com.evvorio.app.presentation.ui.components

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random

// ═══════════════════════════════════════════════════════════════
// 自然语义运动特效 — Calm Ink Motion
//
// InkSmokeEffect:  烟雾晕染 — 墨迹在宣纸上扩散/消散
// InkWaterRipple:  水纹扩散 — 从中心向外的同心圆环
// InkLeafFall:     落叶飘落 — 缓慢旋转的极简叶形
// InkBrushReveal:  笔画揭示 — 内容随书法笔画逐渐显现
// ═══════════════════════════════════════════════════════════════

// ─────────────────────────────────────────────────────────────────
// 1. 烟雾晕染 — Calm Ink Smoke
//
// 模拟墨迹在宣纸中缓慢扩散的自然感。
// 通过多层半透明圆形进行柔和的上升 + 水平摆动，
// 形成烟雾消散效果。过渡: ~4 秒/循环
// ─────────────────────────────────────────────────────────────────

@Composable
fun InkSmokeEffect(
    modifier: Modifier = Modifier,
    color: Color = InkWashTheme.colors.inkWash,
    particleCount: Int = 8,
    enabled: Boolean = true,
) {
    // When disabled nothing is composed, so the transition and particles are dropped and
    // re-enabling starts the cycle again from zero.
    if (!enabled) return

    // Keeps the count within 4..16, so 0 becomes 4 and 20 becomes 16.
    val particles = particleCount.coerceIn(4, 16)
    val infiniteTransition = rememberInfiniteTransition(label = "smoke")

    // Keyed on the clamped count, so the particle list is rebuilt only when that count changes.
    val smokeParticles = remember(particles) {
        val rng = Random(42) // 固定种子 — 每次重组出相同图案
        data class Particle(val phase: Float, val xBias: Float, val size: Float, val speed: Float)
        (0 until particles).map {
            // Phases spread the puffs evenly over the loop: with 8 particles they are 0, 0.125,
            // 0.25 and so on, so one puff starts every 0.5 s of the 4 s cycle. xBias falls in
            // -0.3..0.3 and size in 0.5..1.5.
            Particle(
                phase = it.toFloat() / particles,
                xBias = (rng.nextFloat() - 0.5f) * 0.6f,
                size = 0.5f + rng.nextFloat() * 1.0f,
                speed = 0.7f + rng.nextFloat() * 0.6f,
            )
        }
    }

    val time by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(4000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart,
        ),
        label = "smokeTime",
    )

    Canvas(modifier = modifier) {
        val w = size.width
        val h = size.height

        for (p in smokeParticles) {
            // Wraps each puff's own progress into 0..1; time 0.9 with phase 0.25 gives 0.15.
            val t = (time + p.phase) % 1f
            // Centre plus a sway of at most 5% of the width, 1.5 sine periods per rise, shifted by
            // the puff's bias.
            val x = w * (0.5f + sin(t * 3f * PI.toFloat()) * 0.05f + p.xBias)
            // A puff starts at the bottom edge at t = 0 and reaches the top at t = 1.
            val y = h * (1f - t)
            // Fades linearly as it rises: size 1.5 at t = 0 gives 0.6, size 1 at t = 0.5 gives
            // 0.2.
            val alpha = (1f - t) * 0.4f * p.size
            // Grows from half to full size; on a 200 px canvas with size 1 the radius goes from 5
            // px to 10 px.
            val radius = (0.03f * w + 0.02f * w * p.size) * (t * 0.5f + 0.5f)

            if (alpha > 0.01f) {
                drawCircle(
                    color = color.copy(alpha = alpha),
                    radius = radius,
                    center = Offset(x, y),
                )
            }
        }
    }
}

// ─────────────────────────────────────────────────────────────────
// 2. 水纹扩散 — Water Ripple
//
// trigger 变为 true 时，从中心向外扩散的同心圆环动画。
// 模拟墨水滴入水面产生的涟漪效果。
// 过渡: 默认 600ms 单次动画
// ─────────────────────────────────────────────────────────────────

@Composable
fun InkWaterRipple(
    trigger: Boolean,
    modifier: Modifier = Modifier,
    color: Color = InkWashTheme.colors.inkWash,
    maxRadius: Dp = 60.dp,
    durationMs: Int = 600,
) {
    // Reading progress.value in the body below recomposes this function on every animation frame.
    val progress = remember { Animatable(0f) }

    // Relaunches on each change of trigger, which cancels any running ripple; only a change to
    // true starts a new one.
    LaunchedEffect(trigger) {
        if (!trigger) return@LaunchedEffect
        // Restarts from the centre even when an earlier run left progress at 1.
        progress.snapTo(0f)
        progress.animateTo(1f, tween(durationMs, easing = FastOutSlowInEasing))
    }

    // The canvas is composed only while a ripple is in flight, not at rest at 0 or 1.
    if (progress.value > 0.001f && progress.value < 0.999f) {
        Canvas(modifier = modifier) {
            val cx = size.width / 2f
            val cy = size.height / 2f
            val maxR = maxRadius.toPx()

            for (ring in 0..2) {
                val delay = ring * 0.15f
                // Rings start 0.15 apart and each spans 0.7 of the progress; at progress 0.5 ring
                // 0 is at 0.71, ring 1 at 0.5 and ring 2 at 0.29, and ring 2 only reaches full
                // size at 1.
                val ringP = ((progress.value - delay) / 0.7f).coerceIn(0f, 1f)
                if (ringP <= 0f) continue

                // Fades as the ring grows and divides by ring + 1, so later rings are fainter:
                // ring 1 at half size gets 0.1.
                val alpha = (1f - ringP) * 0.4f / (ring + 1)
                val radius = maxR * ringP
                drawCircle(
                    color = color.copy(alpha = alpha),
                    radius = radius,
                    center = Offset(cx, cy),
                    style = androidx.compose.ui.graphics.drawscope.Stroke(
                        width = (2f - ring * 0.5f).coerceAtLeast(0.5f),
                    ),
                )
            }
        }
    }
}

// ─────────────────────────────────────────────────────────────────
// 3. 落叶飘落 — Ink Leaf Fall
//
// 极简叶形轮廓以缓慢正弦轨迹从顶部飘落。
// 每片叶不重复节奏，模拟自然风吹的随机感。
// 过渡: 基准 8 秒/循环，按每片叶的速度缩放。
// ─────────────────────────────────────────────────────────────────

@Composable
fun InkLeafFall(
    modifier: Modifier = Modifier,
    leafCount: Int = 6,
    color: Color = InkWashTheme.colors.bronzeMuted,
    enabled: Boolean = true,
) {
    if (!enabled) return

    // Keeps the count within 3..12.
    val count = leafCount.coerceIn(3, 12)
    val infiniteTransition = rememberInfiniteTransition(label = "leafFall")

    val leaves = remember(count) {
        val rng = Random(7)
        data class Leaf(val xPos: Float, val phase: Float, val size: Float, val swayAmp: Float, val speed: Float)
        (0 until count).map {
            // xPos keeps leaves within 10%..90% of the width and sway is 2%..6% of it. Speed is
            // rounded to one decimal in 0.7..1.3; as time ends each loop at 10, time * speed is
            // then a whole number, so the wrapped t matches at restart and no leaf jumps.
            Leaf(
                xPos = 0.1f + rng.nextFloat() * 0.8f,
                phase = rng.nextFloat(),
                size = 0.6f + rng.nextFloat() * 0.8f,
                swayAmp = 0.02f + rng.nextFloat() * 0.04f,
                speed = Math.round(7f + rng.nextFloat() * 6f) / 10f,
            )
        }
    }

    // Runs 0..10 over 80 s, so a leaf with speed 1 falls once every 8 s and one with speed 0.7
    // about every 11.4 s.
    val time by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 10f,
        animationSpec = infiniteRepeatable(
            animation = tween(80000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart,
        ),
        label = "leafTime",
    )

    Canvas(modifier = modifier) {
        val w = size.width
        val h = size.height

        for (leaf in leaves) {
            val t = (time * leaf.speed + leaf.phase) % 1f
            // Spans -5%..105% of the height, so leaves enter and leave beyond the edges.
            val y = h * (1.1f * t - 0.05f)
            val x = w * (leaf.xPos + leaf.swayAmp * sin(t * 4f * PI.toFloat()))
            // Turns 108 degrees per fall, offset by up to 180 degrees by the phase.
            val rotation = t * 360f * 0.3f + leaf.phase * 180f

            // Fades in over the first tenth of a fall and out over the last; t = 0.05 gives 0.5.
            val alpha = when {
                t < 0.1f -> t / 0.1f
                t > 0.9f -> (1f - t) / 0.1f
                else -> 1f
            }

            val leafW = 0.03f * w * leaf.size

            if (alpha > 0.01f) {
                // Two curves join the top and bottom tips with control points mirrored by
                // cos(rotation), so the outline narrows as the leaf turns and collapses to a line
                // at 90 degrees.
                val path = Path().apply {
                    moveTo(x, y - leafW)
                    quadraticBezierTo(
                        x + leafW * 0.6f * cos(rotation * (PI / 180).toFloat()),
                        y,
                        x,
                        y + leafW,
                    )
                    // Starts a separate subpath so the second half does not join the end of the
                    // first.
                    moveTo(x, y - leafW)
                    quadraticBezierTo(
                        x - leafW * 0.6f * cos(rotation * (PI / 180).toFloat()),
                        y,
                        x,
                        y + leafW,
                    )
                }
                drawPath(
                    path = path,
                    color = color.copy(alpha = alpha * 0.5f),
                    style = androidx.compose.ui.graphics.drawscope.Stroke(
                        width = 1.2f,
                        cap = StrokeCap.Round,
                    ),
                )
            }
        }
    }
}

// ─────────────────────────────────────────────────────────────────
// 4. 笔画揭示 — Brush Stroke Reveal
//
// 包裹内容，并通过从左到右的渐进"书法笔"揭示来显示。
// 模拟黑笔在宣纸上缓慢书写的效果。
// 过渡: 默认 500ms 单次揭示
// ─────────────────────────────────────────────────────────────────

@Composable
fun InkBrushReveal(
    visible: Boolean,
    modifier: Modifier = Modifier,
    durationMs: Int = 500,
    brushColor: Color = InkWashTheme.colors.inkWash,
    content: @Composable () -> Unit,
) {
    // Animates toward 1 when visible and 0 when hidden, continuing from the current value if
    // toggled partway.
    val progress by animateFloatAsState(
        targetValue = if (visible) 1f else 0f,
        animationSpec = tween(durationMs, easing = FastOutSlowInEasing),
        label = "brushReveal",
    )

    // Once fully hidden the content leaves composition, so its remembered state is lost.
    if (progress <= 0.001f) return

    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .graphicsLayer {
                    // Without clip the layer shape would not limit drawing.
                    clip = true
                    shape = RevealClipShape(progress)
                },
        ) {
            content()
        }

        // Past 0.95 the lead stroke alpha is at most 0.02, so the trail is dropped.
        if (progress < 0.95f) {
            Canvas(modifier = Modifier.fillMaxSize()) {
                val brushW = size.width * 0.06f
                val brushX = size.width * progress
                val brushAlpha = (1f - progress) * 0.4f

                // Five vertical lines trail left of brushX by quarters of the brush width, each
                // fainter and thinner. At progress 0.5 on 200 px they sit at 100, 97, 94 and 91 px
                // with alphas 0.2, 0.15, 0.1 and 0.05.
                for (i in 0 until 5) {
                    val frac = i / 4f
                    val brushXSeg = brushX - brushW * frac
                    val segAlpha = brushAlpha * (1f - frac)
                    // The last line always has zero alpha, so at most four are drawn, and lines
                    // left of the edge are skipped.
                    if (brushXSeg > 0f && segAlpha > 0.01f) {
                        drawLine(
                            color = brushColor.copy(alpha = segAlpha),
                            start = Offset(brushXSeg, size.height * 0.1f),
                            end = Offset(brushXSeg, size.height * 0.9f),
                            strokeWidth = 2f + (1f - frac) * 2f,
                            cap = StrokeCap.Round,
                        )
                    }
                }
            }
        }
    }
}
