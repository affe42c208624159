/*
 * Runs a press-and-hold fortune-stick ritual in Compose. QianTubeRitual keeps a stage state
 * machine: its gesture layer moves Idle to Holding to Flying, and coroutine effects run the
 * flight, flip and dissolve animations and then return to Idle. QianTubeCanvas paints the tube and
 * its sticks from the shake and breath phases that the ritual supplies. FlyingStick renders the
 * single drawn stick and shows the reveal text once its Y rotation passes 90 degrees. After
 * onShakeRelease fires, callers must keep reveal and isWaitingResult current, because the Flying
 * stage polls them to choose between revealing and dropping the stick back.
 */
package com.evvorio.app.presentation.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.EaseInCubic
import androidx.compose.animation.core.EaseInOutCubic
import androidx.compose.animation.core.EaseOutCubic
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import com.evvorio.app.presentation.ui.theme.inkKaiFamily
import kotlinx.coroutines.delay
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin

/**
 * 求签筒仪式舞台：签筒 + 飞签 + 翻面揭签。
 *
 * 交互：长按签筒持续摇晃（幅度渐强 + 连续震动）→ 松手 → 签飞出筒口并悬停。
 * 有结果（reveal）则签翻面显示签文，停留后消散，动画结束时回调 onRevealDone；
 * 无结果且不再等待（isWaitingResult 为 false）则签落回筒中。签筒由 Canvas Path 手绘。
 */
@Composable
fun QianTubeRitual(
    label: String,
    drawnCount: Int,
    enabled: Boolean,
    reveal: QianReveal?,
    isWaitingResult: Boolean,
    onShakeRelease: () -> Unit,
    onRevealDone: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = InkWashTheme.colors
    val haptic = LocalHapticFeedback.current
    // stage is the one value that both the gesture layer and the effects write; every animated
    // target below is derived from it.
    var stage by remember { mutableStateOf(QianStage.Idle) }
    // The pointerInput block is keyed on Unit and the effects run long coroutines, so they read
    // these holders to see the latest stage and parameters without being restarted.
    val stageState = rememberUpdatedState(stage)
    val enabledState = rememberUpdatedState(enabled)
    val revealState = rememberUpdatedState(reveal)
    val waitingState = rememberUpdatedState(isWaitingResult)
    val onReleaseState = rememberUpdatedState(onShakeRelease)
    val onDoneState = rememberUpdatedState(onRevealDone)

    // Rises from 0 to 1 over 700 ms once Holding starts, so the shake grows the longer the press
    // lasts, and eases back to 0 after release.
    val shakeAmp by animateFloatAsState(
        targetValue = if (stage == QianStage.Holding) 1f else 0f,
        animationSpec = tween(700, easing = EaseOutCubic),
        label = "shakeAmp",
    )
    // True only while the stick falls back into the tube, which makes tubeAlpha return to 1 so the
    // tube is visible to receive it.
    var drifting by remember { mutableStateOf(false) }
    // The tube fades out, after a 120 ms delay, during the flight and the reveal, except while the
    // stick drifts back.
    val tubeAlpha by animateFloatAsState(
        targetValue = if ((stage == QianStage.Flying && !drifting) || stage == QianStage.Revealing) 0f else 1f,
        animationSpec = tween(800, 120, easing = EaseOutCubic),
        label = "tubeAlpha",
    )
    // Set only once the fly-out animation has finished, so the stage does not shrink while the
    // stick is still rising.
    var stickSettled by remember { mutableStateOf(false) }
    val settled = stage == QianStage.Revealing || (stage == QianStage.Flying && stickSettled)
    // The stage shrinks from 400 dp to 270 dp while settled; BoxWithConstraints re-measures each
    // frame, so canvasHpx below follows the animated height.
    val stageHeight by animateDpAsState(
        targetValue = if (settled) 270.dp else 400.dp,
        animationSpec = tween(600, 150, easing = EaseInOutCubic),
        label = "boxHeight",
    )

    val infinite = rememberInfiniteTransition(label = "qianTime")
    // A full shake cycle (0 to 2π) takes 420 ms and a breath cycle takes 3600 ms; both restart
    // without end while composed.
    val shakePhase by infinite.animateFloat(
        initialValue = 0f, targetValue = (Math.PI * 2).toFloat(),
        animationSpec = infiniteRepeatable(tween(420, easing = LinearEasing), RepeatMode.Restart),
        label = "shakePhase",
    )
    val breathPhase by infinite.animateFloat(
        initialValue = 0f, targetValue = (Math.PI * 2).toFloat(),
        animationSpec = infiniteRepeatable(tween(3600, easing = LinearEasing), RepeatMode.Restart),
        label = "breathPhase",
    )

    // 飞签进度（0 筒内 → 1 悬停在筒口上方）
    val flyT = remember { Animatable(0f) }
    val flipT = remember { Animatable(0f) } // Y 轴翻转角 0→180，过 90 后显示背面
    val descentT = remember { Animatable(0f) } // 舞台缩矮时签随之下移
    val dissolveT = remember { Animatable(0f) } // 签文消散

    // 摇晃时持续震动
    LaunchedEffect(stage) {
        // For any other stage the effect ends at once, and a stage change cancels the loop below,
        // so the vibration stops at release.
        if (stage != QianStage.Holding) return@LaunchedEffect
        while (true) {
            haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
            // One tick every 260 ms, roughly four per second.
            delay(260)
        }
    }

    // 飞签（Flying）与翻面揭签（Revealing）
    LaunchedEffect(stage) {
        // Each write to stage inside this block changes the key and cancels the running branch, so
        // each branch resets its own animatables before it animates.
        when (stage) {
            QianStage.Flying -> {
                stickSettled = false
                // The snaps make each new draw start from the tube with the front face showing and
                // full opacity, never from values left by the previous draw.
                flyT.snapTo(0f)
                flipT.snapTo(0f)
                dissolveT.snapTo(0f)
                flyT.animateTo(1f, tween(750, easing = EaseOutCubic))
                stickSettled = true // 签悬停在筒口上方（舞台随之缩矮）
                // 等待结果：有结果则翻面揭签；无结果且不再等待则落回筒中
                while (revealState.value == null && waitingState.value) delay(80)
                if (revealState.value != null) {
                    // This write restarts the effect in the Revealing branch. settled stays true
                    // across the switch, so the descent animation is not restarted.
                    stage = QianStage.Revealing
                } else {
                    // stickSettled is cleared first so the stage grows back and descentT returns
                    // to 0 while the stick falls, before stage returns to Idle.
                    stickSettled = false
                    drifting = true
                    flyT.animateTo(0f, tween(600, easing = EaseInCubic))
                    drifting = false
                    stage = QianStage.Idle
                }
            }
            QianStage.Revealing -> {
                flipT.snapTo(0f)
                dissolveT.snapTo(0f)
                delay(90)
                // FlyingStick swaps faces at 90 degrees; with this symmetric easing that happens
                // 240 ms into the 480 ms flip.
                flipT.animateTo(180f, tween(480, easing = EaseInOutCubic))
                delay(1250) // 翻面后停留供阅读
                dissolveT.animateTo(1f, tween(450, easing = EaseInCubic))
                // The callback runs only after the dissolve ends, so the caller can clear reveal
                // without the text vanishing mid-animation. Setting Idle afterwards ends this
                // coroutine.
                onDoneState.value()
                stickSettled = false
                stage = QianStage.Idle
            }
            else -> Unit
        }
    }

    // 签悬停 / 揭签时舞台缩矮，签随之下移
    LaunchedEffect(settled) {
        if (settled) {
            // The 150 ms delay and 600 ms duration match the stageHeight tween, so the stick sinks
            // in step with the shrinking stage.
            descentT.animateTo(1f, tween(600, 150, easing = EaseInOutCubic))
        } else {
            descentT.animateTo(0f, tween(600, easing = EaseInCubic))
        }
    }

    BoxWithConstraints(modifier.fillMaxWidth().height(stageHeight)) {
        // Pixel size of the current, possibly animating, stage; the flight path below is computed
        // from it.
        val canvasWpx = constraints.maxWidth.toFloat()
        val canvasHpx = constraints.maxHeight.toFloat()

        // 筒身整组 Y 轴微呼吸
        val breath = 1f + 0.012f * sin(breathPhase)
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 52.dp) // 留出底部空间
                .size(width = 170.dp, height = 200.dp)
                .graphicsLayer {
                    // The breath factor swings scaleY between 0.988 and 1.012.
                    scaleY = breath
                    alpha = tubeAlpha
                },
        ) {
            // Fewer sticks remain as more are drawn, with at least two shown: drawnCount 3 gives 5
            // sticks, and drawnCount 7 gives 1, raised to 2.
            QianTubeCanvas(
                stickCount = (8 - drawnCount).coerceAtLeast(2),
                shakeAmp = shakeAmp,
                shakePhase = shakePhase,
                breathPhase = breathPhase,
                modifier = Modifier.fillMaxSize(),
            )
        }

        // 飞签 / 翻面揭签
        if (stage == QianStage.Flying || stage == QianStage.Revealing) {
            val density = LocalDensity.current
            // Stick size in dp; the px copies are used to centre the stick on its flight point.
            val stickW = 56f
            val stickH = 176f
            val stickWpx = with(density) { stickW.dp.toPx() }
            val stickHpx = with(density) { stickH.dp.toPx() }
            val cx = canvasWpx / 2f
            // 签从筒内起点升到舞台高度 34% 处悬停
            val anchorY = canvasHpx - with(density) { 218.dp.toPx() }
            val topY = 0.34f * canvasHpx
            val t = flyT.value
            // flyT is already eased by its tween, and easing it again front-loads the climb: at t
            // = 0.5, eased = 1 − 0.5³ = 0.875.
            val eased = EaseOutCubic.transform(t)
            // The arc adds extra lift that peaks at t = 0.5 at one stick width (56 dp) and is zero
            // at both ends, so the stick overshoots and settles.
            val bob = sin(t * PI.toFloat()) * with(density) { stickW.dp.toPx() }
            val fly = cx + (cx - cx) * eased // 水平方向始终居中
            val flyBaseY = anchorY + (topY - anchorY) * eased - bob
            // Once settled (descentT 1, t 1, bob 0), the centre moves from topY to half the stage
            // height. On a 270 dp stage that is from 91.8 dp to 135 dp. Multiplying by t shrinks
            // this offset as the stick falls back.
            val dropY = flyBaseY + descentT.value * (canvasHpx * 0.5f - topY) * t
            // 接近悬停（t ≥ .88）时才随摇签相位轻摆
            val horizN = ((t - 0.88f) / 0.12f).coerceIn(0f, 1f)
            // The stick starts tilted −18 degrees and straightens as t nears 1, then only the ±5
            // degree shake sway remains.
            val flyRot = (1f - t) * -18f + sin(shakePhase) * 5f * horizN
            // Scale grows from 0.65 inside the tube to 1 at the hover point.
            val flyScale = 0.65f + 0.35f * t
            FlyingStick(
                flipDeg = flipT.value,
                reveal = if (stage == QianStage.Revealing) revealState.value else null,
                modifier = Modifier
                    .offset {
                        // The lambda offset is read at placement time and centres the stick box on
                        // (fly, dropY).
                        IntOffset(
                            (fly - stickWpx / 2f).roundToInt(),
                            (dropY - stickHpx / 2f).roundToInt(),
                        )
                    }
                    .size(stickW.dp, stickH.dp)
                    .graphicsLayer {
                        rotationZ = flyRot
                        scaleX = flyScale
                        scaleY = flyScale
                        // The stick fades out as dissolveT goes from 0 to 1.
                        alpha = 1f - dissolveT.value
                    },
            )
        }

        // 阶段提示文字
        val hint = when (stage) {
            QianStage.Idle -> label
            QianStage.Holding -> "摇签中… 心诚则灵"
            QianStage.Flying -> "签出——"
            QianStage.Revealing -> ""
        }
        Text(
            text = hint,
            modifier = Modifier.align(Alignment.TopCenter).padding(top = 4.dp),
            color = colors.bronze,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium.copy(fontFamily = inkKaiFamily),
        )
        if (stage == QianStage.Idle) {
            Text(
                text = if (enabledState.value) "长按签筒摇签，松手出签" else "静候片刻…",
                modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 16.dp),
                color = colors.paperAged,
                style = MaterialTheme.typography.bodySmall.copy(fontFamily = inkKaiFamily),
            )
        }

        // 手势层：长按开始摇、松手出签（enabled 决定是否可摇签）
        Box(
            modifier = Modifier
                .matchParentSize()
                .pointerInput(Unit) {
                    // Each loop handles one complete gesture from first down to release or cancel.
                    awaitEachGesture {
                        val down = awaitFirstDown()
                        // The down is consumed so the press does not also reach the layers
                        // beneath.
                        down.consume()
                        if (!enabledState.value) {
                            // 不可摇签：仅震一下提示，等抬起，防事件穿透到签筒
                            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                            waitForUpOrCancellation()
                            return@awaitEachGesture
                        }
                        // A press counts as held after 360 ms. held is also null when the gesture
                        // is cancelled within that time, because waitForUpOrCancellation then
                        // returns null.
                        val held = withTimeoutOrNull(360) {
                            waitForUpOrCancellation()
                        }
                        if (held == null) {
                            // 长按：开始摇晃，松手后出签
                            if (stageState.value == QianStage.Idle) {
                                stage = QianStage.Holding
                                // Suspends until release or cancellation; either one launches the
                                // stick.
                                waitForUpOrCancellation()
                                // Re-checked because stage may have changed while the finger was
                                // down.
                                if (stage == QianStage.Holding) {
                                    stage = QianStage.Flying
                                    // stage is set to Flying first, so the fly-out starts at once
                                    // while the caller begins producing the result.
                                    onReleaseState.value()
                                }
                            }
                        }
                        // held != null：短点，不触发
                    }
                },
        )
    }
}

/** 签筒：筒身、筒内的签、箍带与流苏，随摇签相位与呼吸相位整体摆动。 */
@Composable
private fun QianTubeCanvas(
    stickCount: Int,
    shakeAmp: Float,
    shakePhase: Float,
    breathPhase: Float,
    modifier: Modifier = Modifier,
) {
    val colors = InkWashTheme.colors
    val woodLight = colors.elementWood
    val woodMid = colors.bronze
    val woodDark = colors.inkDense
    val innerDark = colors.inkDense
    val bandColor = colors.cinnabar
    val stickBody = colors.paperWeathered
    val stickHead = colors.cinnabar
    // All sizes are fractions of the canvas, so the drawing scales with the 170 × 200 dp box.
    Canvas(modifier) {
        val w = size.width
        val h = size.height
        val cx = w / 2f
        val mouthY = h * 0.175f
        val mouthRx = w * 0.31f
        val mouthRy = h * 0.058f
        val baseY = h * 0.925f
        val baseHalf = w * 0.235f
        // 整体摆动角：呼吸微摆 + 摇签摆动
        val tilt = sin(breathPhase) * 0.8f + sin(shakePhase) * (shakeAmp * 13f + 1.2f)
        val lineW = h * 0.008f
        val bulge = w * 0.055f

        // 筒身在高度比例 t（0 筒口 → 1 筒底）处的半宽，中段略鼓
        fun halfW(t: Float): Float = mouthRx + (baseHalf - mouthRx) * t + bulge * sin(t * PI.toFloat())

        // 地面阴影
        drawOval(
            color = Color.Black.copy(alpha = 0.26f),
            topLeft = Offset(cx - 1.3f * baseHalf, baseY + lineW),
            size = Size(baseHalf * 2.6f, h * 0.05f),
        )

        // Rotating around the base centre makes the tube rock on its foot rather than spin about
        // its middle.
        rotate(tilt, pivot = Offset(cx, baseY)) {
            // 筒内的签：呈扇形排开，摇签时各自抖动
            val stickLen = 0.34f * h
            for (i in 0 until stickCount) {
                // frac spreads the sticks evenly from 0 to 1; with 5 sticks, i = 2 gives 0.5 and a
                // base angle of 28 × 0.5 − 14 = 0 degrees, straight up.
                val frac = if (stickCount == 1) 0.5f else i / (stickCount - 1f)
                val fi = i.toFloat()
                // The per-index phase 1.7 × i keeps neighbouring sticks out of step. The jitter
                // amplitude is 1.5 degrees at rest and 7.5 at full shake.
                val angle = 28f * frac + -14f + sin(shakePhase * 2.6f + 1.7f * fi) * (6f * shakeAmp + 1.5f)
                val lift = shakeAmp * h * 0.014f * sin(shakePhase * 2f + fi)
                // Stick bases span 60% of the mouth width on each side of the centre, just below
                // the mouth's centre line.
                val sx = cx - 0.6f * mouthRx + mouthRx * 1.2f * frac
                val sy = mouthY + 0.4f * mouthRy
                // Lengths vary by up to 8% per index and stay the same each frame, because they
                // depend only on i.
                val len = (sin(fi * 2.3f) * 0.08f + 1f) * stickLen
                val rad = angle * PI.toFloat() / 180f
                val ex = sx + sin(rad) * len
                val ey = sy - cos(rad) * len - lift
                drawLine(
                    stickBody.copy(alpha = 0.92f), Offset(sx, sy), Offset(ex, ey),
                    strokeWidth = w * 0.026f, cap = StrokeCap.Round,
                )
                // The red head covers the last 15% of each stick and is drawn wider than the body.
                drawLine(
                    stickHead.copy(alpha = 0.9f),
                    Offset(sx + (ex - sx) * 0.85f, sy + (ey - sy) * 0.85f), Offset(ex, ey),
                    strokeWidth = w * 0.044f, cap = StrokeCap.Round,
                )
            }

            // 筒口内壁
            val mouthLeft = cx - mouthRx
            val mouthTop = mouthY - mouthRy
            val mouthW = mouthRx * 2f
            val mouthH = mouthRy * 2f
            // The dark inner oval and the body are painted after the sticks, so they cover the
            // stick bases; only the parts above the rim stay visible.
            drawOval(innerDark, topLeft = Offset(mouthLeft, mouthTop), size = Size(mouthW, mouthH))

            // 筒身
            val body = Path()
            body.moveTo(mouthLeft, mouthY)
            val bodyH = baseY - mouthY
            val y35 = mouthY + bodyH * 0.35f
            val y75 = mouthY + bodyH * 0.75f
            // The left side curves down through the bulging half-widths at 35% and 75% of the
            // height. The bottom is a curve dipping bandH below baseY, and the right side mirrors
            // the left back up to the mouth.
            body.cubicTo(cx - halfW(0.35f), y35, cx - halfW(0.75f), y75, cx - baseHalf, baseY)
            val bandH = h * 0.03f
            body.quadraticBezierTo(cx, baseY + bandH, cx + baseHalf, baseY)
            body.cubicTo(cx + halfW(0.75f), y75, cx + halfW(0.35f), y35, cx + mouthRx, mouthY)
            body.close()
            drawPath(
                body,
                Brush.verticalGradient(
                    listOf(
                        woodLight.copy(alpha = 0.82f),
                        woodMid.copy(alpha = 0.62f),
                        woodMid.copy(alpha = 0.78f),
                    ),
                    startY = mouthY,
                    endY = baseY,
                ),
            )

            // 木纹
            for (k in listOf(-0.55f, -0.18f, 0.18f, 0.55f)) {
                val grain = Path()
                for (i in 0..10) {
                    // Grain lines run from 6% to 94% of the body height, in 11 points each.
                    val t = i * 0.88f / 10 + 0.06f
                    // k places each line at a fixed fraction of the local half-width, so the grain
                    // follows the bulge.
                    val x = halfW(t) * k * 0.92f + cx
                    val y = t * bodyH + mouthY
                    if (i == 0) grain.moveTo(x, y) else grain.lineTo(x, y)
                }
                drawPath(grain, woodDark.copy(alpha = 0.16f), style = Stroke(width = 1.2f))
            }

            // 左侧高光
            val highlight = Path()
            for (i in 0 until 11) {
                val t = i * 0.8f / 10 + 0.08f
                val x = cx - halfW(t) * 0.62f
                val y = t * bodyH + mouthY
                if (i == 0) highlight.moveTo(x, y) else highlight.lineTo(x, y)
            }
            drawPath(highlight, colors.paperNew.copy(alpha = 0.07f), style = Stroke(width = w * 0.05f))

            // 上下两道箍带
            val bandY = mouthY + bodyH * 0.17f
            // Bands are 99% of the local width so they stay just inside the body outline.
            val bandW = halfW(0.17f) * 2f * 0.99f
            val bandR = bandH / 2f
            drawRoundRect(
                bandColor.copy(alpha = 0.85f),
                topLeft = Offset(cx - bandW / 2f, bandY - bandR),
                size = Size(bandW, bandH),
                cornerRadius = CornerRadius(bandR, bandR),
            )
            val lowBandW = halfW(0.86f) * 2f * 0.99f
            drawRoundRect(
                woodMid.copy(alpha = 0.55f),
                topLeft = Offset(cx - lowBandW / 2f, mouthY + bodyH * 0.86f - bandR),
                size = Size(lowBandW, bandH),
                cornerRadius = CornerRadius(bandR, bandR),
            )

            // 绳结与流苏（随摇签摆动）
            val knot = Offset(cx, bandY + bandH * 0.5f)
            drawCircle(bandColor, radius = h * 0.016f, center = knot)
            val gloss = 0.005f * h
            drawCircle(
                colors.paperNew.copy(alpha = 0.35f),
                radius = h * 0.006f,
                center = Offset(knot.x - gloss, knot.y - gloss),
            )
            // The tassel swing is ±3 degrees at rest and ±21 degrees at full shake.
            val swing = sin(shakePhase) * (shakeAmp * 18f + 3f)
            for (side in listOf(-1f, 1f)) {
                // The left cord is 0.073 h long and the right 0.097 h, splayed ±9 degrees.
                val len = (side * 0.012f + 0.085f) * h
                val rad = (9f * side + swing) * PI.toFloat() / 180f
                val tx = knot.x + sin(rad) * len
                // Adding the cosine moves the end downward, so the cords hang below the knot.
                val ty = knot.y + cos(rad) * len
                drawLine(
                    bandColor.copy(alpha = 0.75f), knot, Offset(tx, ty),
                    strokeWidth = lineW, cap = StrokeCap.Round,
                )
                drawCircle(bandColor.copy(alpha = 0.75f), radius = h * 0.007f, center = Offset(tx, ty))
            }

            // 筒口边沿
            drawOval(
                woodMid.copy(alpha = 0.95f),
                topLeft = Offset(mouthLeft, mouthTop),
                size = Size(mouthW, mouthH),
                style = Stroke(width = 4.5f),
            )
            drawOval(
                woodDark.copy(alpha = 0.45f),
                topLeft = Offset(mouthLeft + 4f, mouthTop + 2.5f),
                size = Size(mouthW - 8f, mouthH - 5f),
                style = Stroke(width = 1.2f),
            )
        }
    }
}

/** 飞出的签：翻转角不超过 90° 时显示竹签正面，翻过 90° 后显示背面签文。 */
@Composable
fun FlyingStick(
    flipDeg: Float,
    reveal: QianReveal?,
    modifier: Modifier = Modifier,
) {
    val colors = InkWashTheme.colors
    val density = LocalDensity.current
    val shape = RoundedCornerShape(6.dp)
    Box(
        modifier = modifier.graphicsLayer {
            rotationY = flipDeg
            // The camera distance scales with screen density, which keeps the flip's perspective
            // similar across screens.
            cameraDistance = density.density * 14f
        },
    ) {
        // At exactly 90 degrees the stick is edge-on; beyond it, the back face is composed
        // instead.
        if (flipDeg <= 90f) {
            // 正面：空白竹签
            Canvas(Modifier.fillMaxSize().clip(shape)) {
                drawRoundRect(
                    brush = Brush.verticalGradient(
                        listOf(
                            colors.paperWeathered.copy(alpha = 0.95f),
                            colors.paperAged.copy(alpha = 0.9f),
                        ),
                    ),
                    cornerRadius = CornerRadius(12f, 12f),
                )
                // 三道节痕
                for (i in 1 until 4) {
                    // Lines sit at one, two and three quarters of the height.
                    val y = size.height * i / 4f
                    drawLine(
                        colors.inkDense.copy(alpha = 0.18f), Offset(0f, y), Offset(size.width, y),
                        strokeWidth = 1.2f,
                    )
                }
            }
        } else {
            // 背面：再翻转 180° 使签文正向显示
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .graphicsLayer { rotationY = 180f }
                    .clip(shape)
                    .background(colors.paperNew)
                    .border(1.dp, colors.bronze.copy(alpha = 0.6f), shape)
                    .padding(horizontal = 6.dp, vertical = 14.dp),
                contentAlignment = Alignment.Center,
            ) {
                // With a null reveal the back face is an empty bordered card.
                reveal?.let { r ->
                    Column(
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Text(
                            text = r.subtitle,
                            color = colors.cinnabar,
                            style = MaterialTheme.typography.labelSmall.copy(fontFamily = inkKaiFamily),
                        )
                        Spacer(Modifier.height(8.dp))
                        // The symbol and its spacer appear only when the symbol is non-null;
                        // subtitle and title are always shown.
                        r.symbol?.let { symbol ->
                            Text(
                                text = symbol,
                                color = colors.inkDense,
                                fontSize = 34.sp,
                                fontFamily = inkKaiFamily,
                            )
                            Spacer(Modifier.height(6.dp))
                        }
                        Text(
                            text = r.title,
                            color = colors.inkDense,
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.titleMedium.copy(fontFamily = inkKaiFamily),
                        )
                    }
                }
            }
        }
    }
}
