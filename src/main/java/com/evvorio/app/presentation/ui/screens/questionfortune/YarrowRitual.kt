/*
 * Runs a press-and-release divination ritual and draws its parts on Compose canvases. In
 * YarrowRitual, a single stage value moves Idle → Holding when a press lands, Holding → Counting
 * on release, then Counting → Revealing or Idle, and Revealing → Idle. The gesture handler sets
 * the first two moves. A stage-keyed effect sets the rest, after running its count and plaque
 * animations and while polling the latest inputs for a result. HexagramCombineAnimation is
 * separate: it shows six drifting lines while no hexagram exists, builds them bottom-up once one
 * arrives, and then calls onCombineDone. YarrowPlaque, YaoLines, drawYao and trigramLines draw the
 * flipping plaque and its lines.
 */
package com.evvorio.app.presentation.ui.screens.questionfortune

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.EaseInCubic
import androidx.compose.animation.core.EaseInOutCubic
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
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
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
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
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp

import com.evvorio.app.presentation.ui.components.InkDiffusionAnimation
import com.evvorio.app.presentation.ui.components.QianReveal
import com.evvorio.app.presentation.ui.components.YaoLine
import com.evvorio.app.presentation.ui.components.YaoType
import com.evvorio.app.presentation.ui.theme.InkWashColors
import com.evvorio.app.presentation.ui.theme.InkWashTheme

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import kotlin.math.PI
import kotlin.math.sin

/**
 * 蓍草起卦仪式：长按分蓍，松手后揲四归奇，得卦则翻出卦签。
 *
 * @param label 静候时的标题
 * @param enabled 可否起卦；false 时提示静候
 * @param reveal 卦签内容；归奇后为空则不翻签
 * @param isWaitingResult 结果未出；归奇后在此期间继续等待 reveal
 * @param onDivideRelease 松手分蓍时调用
 * @param onRevealDone 卦签显毕时调用，随后回到 Idle
 */
@Composable
fun YarrowRitual(
    label: String,
    enabled: Boolean,
    reveal: QianReveal?,
    isWaitingResult: Boolean,
    onDivideRelease: () -> Unit,
    onRevealDone: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = InkWashTheme.colors
    // The same haptic handle is used by the holding pulse loop, the four count ticks and the press
    // itself.
    val haptic = LocalHapticFeedback.current

    // The only state machine here. The gesture handler writes Idle → Holding → Counting, and the
    // second effect writes Counting → Revealing/Idle and Revealing → Idle.
    var stage by remember { mutableStateOf(YarrowStage.Idle) }
    // 手势与效果中读取最新值。
    val stageLatest = rememberUpdatedState(stage)
    // These are needed because pointerInput(Unit) never restarts and the effects keep running
    // across recompositions, so plain parameters would stay frozen at the values they held when
    // the block launched.
    val enabledLatest = rememberUpdatedState(enabled)
    val revealLatest = rememberUpdatedState(reveal)
    val waitingLatest = rememberUpdatedState(isWaitingResult)
    val onDivideReleaseLatest = rememberUpdatedState(onDivideRelease)
    val onRevealDoneLatest = rememberUpdatedState(onRevealDone)

    // 分蓍进度：0 合、1 分。
    val split by animateFloatAsState(
        targetValue = if (stage == YarrowStage.Idle) 0f else 1f,
        animationSpec = tween(1000, easing = EaseInOutCubic),
        label = "split",
    )
    // Both phases sweep 0..2π linearly and restart, so sin() of them gives one full wave per
    // cycle: 460 ms for the shake and 3600 ms for the breath.
    val infiniteTransition = rememberInfiniteTransition(label = "yarrowTime")
    val shakePhase by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = PI.toFloat() * 2f,
        animationSpec = infiniteRepeatable(tween(460, easing = LinearEasing), repeatMode = RepeatMode.Restart),
        label = "shakePhase",
    )
    val breathPhase by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = PI.toFloat() * 2f,
        animationSpec = infiniteRepeatable(tween(3600, easing = LinearEasing), repeatMode = RepeatMode.Restart),
        label = "breathPhase",
    )
    // Climbs to 1 in four quarter steps during Counting. Its value also dims the stalks and
    // switches the status line.
    val countProgress = remember { Animatable(0f) }
    val plaqueRise = remember { Animatable(0f) }   // 0 在下方、1 升至上方
    val plaqueFlip = remember { Animatable(0f) }   // 0 正面、180 签面
    // Set to 1 at the start of a reveal and faded to 0 at the end. The plaque stays composed while
    // it is above 0, even after stage has left Revealing.
    val plaqueAlpha = remember { Animatable(0f) }

    // Holding：每 300ms 轻振一次。
    LaunchedEffect(stage) {
        // The effect is keyed on stage, so leaving Holding cancels this otherwise endless loop.
        // Its only exit is that cancellation.
        if (stage == YarrowStage.Holding) {
            while (true) {
                haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                delay(300L)
            }
        }
    }

    // 揲四分四段计数，每段一振；归奇后等结果，有卦则翻签。
    LaunchedEffect(stage) {
        // Each stage change cancels the previous run of this block. A branch that assigns stage
        // itself does so as its last step, so cancelling its own coroutine loses nothing.
        when (stage) {
            YarrowStage.Counting -> {
                // 起算前归零。
                if (countProgress.value > 0f) {
                    // A quick 250 ms reset covers a count that starts while the 900 ms Idle
                    // fade-out is still partway down.
                    countProgress.animateTo(0f, tween(250, easing = EaseInOutCubic))
                }
                // The four steps target 0.25, 0.5, 0.75 and 1.0 over 420 ms each, with a tick
                // after each and a 140 ms pause only between steps. That comes to 4×420 + 3×140 =
                // 2100 ms.
                repeat(4) { index ->
                    countProgress.animateTo((index + 1) / 4f, tween(420, easing = EaseInOutCubic))
                    haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                    if (index < 3) delay(140L)
                }
                // 结果未出时继续等待；无卦则回 Idle。
                while (revealLatest.value == null && waitingLatest.value) {
                    delay(80L)
                }
                stage = if (revealLatest.value != null) YarrowStage.Revealing else YarrowStage.Idle
            }
            YarrowStage.Revealing -> {
                // 卦签自初始状态重新升起。
                plaqueRise.snapTo(0f)
                plaqueFlip.snapTo(0f)
                plaqueAlpha.snapTo(1f)
                delay(120L)
                // Timeline from the snaps: the rise runs 120–560 ms in a child coroutine, and the
                // flip runs 340–860 ms alongside it. The plaque then holds until 2010 ms and fades
                // until 2430 ms.
                val riseJob = launch {
                    plaqueRise.animateTo(1f, tween(440, easing = EaseInOutCubic))
                }
                delay(220L)
                plaqueFlip.animateTo(180f, tween(520, easing = EaseInOutCubic))
                // The join makes sure the rise has finished before the hold starts. With these
                // timings the flip already ends after the rise.
                riseJob.join()
                delay(1150L)
                plaqueAlpha.animateTo(0f, tween(420, easing = EaseInCubic))
                // The callback fires after the fade and before stage returns to Idle. The stage
                // assignment then restarts this effect in the Idle branch.
                onRevealDoneLatest.value()
                stage = YarrowStage.Idle
            }
            YarrowStage.Idle -> {
                // 计数层徐徐褪去。
                if (countProgress.value > 0f) {
                    // The slower 900 ms fade lets the dimmed stalks recover gradually after a
                    // reveal or an empty result.
                    countProgress.animateTo(0f, tween(900, easing = EaseInOutCubic))
                }
            }
            // Nothing runs in this effect for Holding; its pulses come from the other effect.
            YarrowStage.Holding -> {}
        }
    }

    // The fixed 400 dp height means constraints.maxHeight is that height in pixels, and all canvas
    // and plaque placement scales from it.
    BoxWithConstraints(modifier = modifier.fillMaxWidth().height(400.dp)) {
        val widthPx = constraints.maxWidth.toFloat()
        val heightPx = constraints.maxHeight.toFloat()

        // 挂一进度：计数与翻签期间保持悬挂，否则随分蓍后半程出现。
        val active = stage == YarrowStage.Counting || stage == YarrowStage.Revealing
        // Outside counting and revealing, the hanging stalk follows the second half of the split.
        // For example, split 0.5 gives 0, 0.75 gives 0.5 and 1 gives 1. The extra 650 ms tween
        // smooths the jump when active switches.
        val targetHang = if (active) 1f else ((split - 0.5f) * 2f).coerceIn(0f, 1f)
        val hangProgress by animateFloatAsState(
            targetValue = targetHang,
            animationSpec = tween(650, easing = EaseInOutCubic),
            label = "hangProgress",
        )
        Canvas(Modifier.fillMaxSize()) {
            val centerX = widthPx / 2f
            // Stalk bases sit at 70% of the height and the stalks reach 38% upward, so their tips
            // end near 32%.
            val baseY = heightPx * 0.7f
            val stalkLength = heightPx * 0.38f
            // A ±3 px horizontal tremble, only while the press is held.
            val shake = if (stage == YarrowStage.Holding) sin(shakePhase) * 3f else 0f
            val sway = sin(breathPhase) * 2f
            // While a result is pending and no reveal exists, stalk alpha pulses between 0.35 and
            // 0.75 at twice the breath rate. Otherwise it stays at 0.85.
            val waiting = currentWaitingFor(waitingLatest.value, revealLatest.value)
            val stalkAlpha = if (waiting) 0.55f + 0.2f * sin(breathPhase * 2f) else 0.85f
            // During counting and revealing the stalks dim from full to half strength as
            // countProgress goes 0 → 1.
            val countFade = if (active) 1f - 0.5f * countProgress.value else 1f
            // 蓍草分左右两束，间距随分蓍进度。
            repeat(48) { index ->
                val leftBundle = index < 24
                // This centers each bundle of 24 on its own axis. Indices 0..23 and 24..47 both
                // map to slots −11.5..11.5, so each base row spans about 55 px at 2.4 px spacing,
                // and the tips fan outward by 0.8×slot.
                val slot = (if (leftBundle) index else index - 24) - 11.5f
                // At full split each bundle shifts 16% of the width away from the center. For
                // example, a width of 1000 px moves them ±160 px.
                val offsetX = (if (leftBundle) -1f else 1f) * split * widthPx * 0.16f
                val x = centerX + offsetX + slot * 2.4f + shake
                drawLine(
                    color = colors.bronze.copy(alpha = stalkAlpha * countFade),
                    start = Offset(x, baseY),
                    end = Offset(x + slot * 0.8f + sway, baseY - stalkLength),
                    strokeWidth = 2f,
                    cap = StrokeCap.Round,
                )
            }
            // 挂一：一根蓍草横悬于两束之上。
            if (hangProgress > 0f) {
                // The crossbar sits 12 px above the stalk tips and grows from the center to 40 px
                // wide as its alpha rises.
                val hangY = baseY - stalkLength - 12f
                drawLine(
                    color = colors.cinnabar.copy(alpha = hangProgress),
                    start = Offset(centerX - 20f * hangProgress, hangY),
                    end = Offset(centerX + 20f * hangProgress, hangY),
                    strokeWidth = 2.4f,
                    cap = StrokeCap.Round,
                )
            }
        }

        // 卦签自下方升起并翻面，随后淡出。
        if (stage == YarrowStage.Revealing || plaqueAlpha.value > 0f) {
            // The plaque is sized in dp but placed in pixels, so density converts its size for the
            // centering math.
            val density = LocalDensity.current
            val plaqueWidth = with(density) { 92.dp.toPx() }
            val plaqueHeight = with(density) { 128.dp.toPx() }
            val startTop = heightPx * 0.74f
            val rise = plaqueRise.value
            // Linear travel from 74% to 30% of the height. With a height of 1000 px the top value
            // is 740 at rise 0, 520 at 0.5 and 300 at 1.
            val plaqueTop = startTop + (heightPx * 0.30f - startTop) * rise
            // The sideways jitter starts at 10 px and shrinks to 0 as the plaque rises. The ±1.2°
            // sway only appears once it has risen.
            val jitter = (1f - rise) * 10f
            val yaw = sin(breathPhase) * 1.2f * rise
            YarrowPlaque(
                flip = plaqueFlip.value,
                reveal = revealLatest.value,
                modifier = Modifier
                    .offset {
                        // The offset centers the plaque horizontally and puts its vertical middle
                        // on plaqueTop.
                        IntOffset(
                            ((widthPx - plaqueWidth) / 2f).toInt(),
                            (plaqueTop - plaqueHeight / 2f).toInt(),
                        )
                    }
                    .size(92.dp, 128.dp)
                    .graphicsLayer {
                        translationX = jitter
                        rotationZ = yaw
                        alpha = plaqueAlpha.value
                    },
            )
        }

        // 阶段文案。
        val status = when (stage) {
            // Idle shows the caller's label. Counting switches to the final phrase once
            // countProgress reaches 1, including through the result wait. Revealing leaves the
            // line blank.
            YarrowStage.Idle -> label
            YarrowStage.Holding -> "分而为二，以象两仪"
            YarrowStage.Counting ->
                if (countProgress.value >= 1f) "归奇于扐" else "揲之以四，以象四时"
            YarrowStage.Revealing -> ""
        }
        Text(
            text = status,
            style = MaterialTheme.typography.titleMedium,
            color = colors.bronze,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.align(Alignment.TopCenter).padding(top = 4.dp),
        )
        if (stage == YarrowStage.Idle) {
            // 不可起卦时提示静候。
            val hint = if (enabled) "长按分蓍，松手成卦" else "静候片刻…"
            Text(
                text = hint,
                style = MaterialTheme.typography.bodySmall,
                color = colors.paperAged,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 16.dp),
            )
        }

        // 整块区域接收长按手势。
        Box(
            modifier = Modifier
                .matchParentSize()
                .pointerInput(Unit) {
                    // awaitEachGesture handles one gesture per pass and waits for every pointer to
                    // lift before the next pass.
                    awaitEachGesture {
                        awaitFirstDown()
                        // Presses made while disabled or mid-ritual are ignored for the whole
                        // gesture, so they cannot restart or interrupt the stage sequence.
                        if (!enabledLatest.value || stageLatest.value != YarrowStage.Idle) return@awaitEachGesture

                        // 按住分蓍。
                        stage = YarrowStage.Holding
                        // There is no long-press threshold: any accepted down enters Holding at
                        // once and starts the 1000 ms split.
                        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                        // The hold lasts until no pointer is pressed, so extra fingers keep the
                        // ritual in Holding until the last one lifts.
                        do {
                            val event = awaitPointerEvent()
                        } while (event.changes.any { it.pressed })

                        // 松手成卦。
                        stage = YarrowStage.Counting
                        // Runs once per accepted gesture, right after stage becomes Counting, so
                        // the count animation starts as the caller is notified.
                        onDivideReleaseLatest.value()
                    }
                },
        )
    }
}

/** 结果未出且尚无卦签时视为等待中。 */
private fun currentWaitingFor(waiting: Boolean, reveal: QianReveal?): Boolean = waiting && reveal == null

/**
 * 上下卦合为六爻。无卦象时以上下卦线候合；得卦后自下而上逐爻显出，动爻以朱色闪烁。
 */
@Composable
fun HexagramCombineAnimation(
    upperLines: List<Boolean>?,
    lowerLines: List<Boolean>?,
    hexagram: IChingHexagram?,
    movingYaoPosition: Int?,
    onCombineDone: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = InkWashTheme.colors
    // Only whether a hexagram exists matters for the effect key below. Its contents are read fresh
    // on each composition.
    val hasHexagram = hexagram != null
    val combineDoneLatest = rememberUpdatedState(onCombineDone)
    // The 1500 ms cycle drives the idle shimmer, the drift of the waiting lines and the
    // moving-line pulse.
    val waitPhase by rememberInfiniteTransition(label = "combineWait").animateFloat(
        initialValue = 0f,
        targetValue = PI.toFloat() * 2f,
        animationSpec = infiniteRepeatable(tween(1500, easing = LinearEasing), repeatMode = RepeatMode.Restart),
        label = "waitPhase",
    )
    // Runs linearly 0..1 over 1230 ms, so buildProgress × 1230 gives elapsed milliseconds for the
    // per-line stagger.
    val buildProgress = remember { Animatable(0f) }
    var fireDiffusion by remember { mutableStateOf(false) }
    var showChengGua by remember { mutableStateOf(false) }

    // The effect is keyed on presence, so swapping one hexagram for another without passing
    // through null does not replay the build. Losing the hexagram clears both flags.
    LaunchedEffect(hasHexagram) {
        showChengGua = false
        fireDiffusion = false
        if (!hasHexagram) return@LaunchedEffect
        buildProgress.snapTo(0f)
        // The effect runs the 1230 ms build, shows the label and the diffusion trigger, then waits
        // 700 ms before the callback, about 1930 ms in all.
        buildProgress.animateTo(1f, tween(1230, easing = LinearEasing))
        showChengGua = true
        fireDiffusion = true
        delay(700L)
        combineDoneLatest.value()
    }

    Box(
        modifier = modifier.fillMaxWidth().padding(vertical = 24.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The trigger goes true only after a build completes and false on every key change.
        InkDiffusionAnimation(
            trigger = fireDiffusion,
            color = colors.paperNew,
            maxRadiusFraction = 0.4f,
            durationMs = 900,
        )
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // 上爻在最上。
            val lines = if (hasHexagram && hexagram != null) {
                // Sorting descending puts position 6 first, so the Column draws the top line
                // first.
                hexagram.yao.sortedByDescending { it.position }.map { it.position to it.isYang }
            } else {
                // A missing trigram falls back to three yang lines. Each list is read with its
                // first element as the lowest line. For example, upperLines [a,b,c] becomes
                // positions 6=c, 5=b, 4=a.
                val upwardLines = (upperLines ?: listOf(true, true, true)).reversed()
                val bottomLines = (lowerLines ?: listOf(true, true, true)).reversed()
                upwardLines.mapIndexed { i, yang -> (6 - i) to yang } +
                    bottomLines.mapIndexed { i, yang -> (3 - i) to yang }
            }
            lines.forEachIndexed { i, (position, isYang) ->
                // 自下而上逐爻显出。
                val settleDelay = (5 - i) * 130f
                val progress = if (!hasHexagram) 1f
                else (((buildProgress.value * 1230f) - settleDelay) / 450f).coerceAtMost(1f).coerceIn(0f, 1f)
                val color = when {
                    // The moving line pulses cinnabar only once fully settled. Waiting lines
                    // shimmer between alpha 0.2 and 0.7, offset by index so they pulse out of
                    // step.
                    hasHexagram && movingYaoPosition != null && position == movingYaoPosition && progress >= 1f ->
                        colors.cinnabar.copy(alpha = 0.55f + 0.45f * sin(waitPhase * 2f))
                    !hasHexagram -> colors.inkWash.copy(alpha = 0.45f + 0.25f * sin(waitPhase + i))
                    else -> colors.inkWash
                }
                // 候合时上下两组反向浮动。
                val waitOffset = if (!hasHexagram) {
                    // Rows 3..5 are the lower trigram and rise, while rows 0..2 sink. Each moves
                    // 1..11 px, so the two groups drift toward and away from each other.
                    val side = if (i >= 3) -1f else 1f
                    side * (6f + 5f * sin(waitPhase))
                } else {
                    0f
                }
                YaoLine(
                    type = if (isYang) YaoType.YANG else YaoType.YIN,
                    modifier = Modifier
                        .width(130.dp)
                        .graphicsLayer {
                            // At progress 0 a line shows at 15% alpha and 30% width, and it
                            // reaches full size at 1.
                            alpha = 0.15f + 0.85f * progress
                            scaleX = 0.3f + 0.7f * progress
                            translationY = waitOffset
                        },
                    color = color,
                    height = 7.dp,
                )
                // Spacers go only between lines, so none trails the last one.
                if (i < lines.lastIndex) Spacer(modifier = Modifier.height(10.dp))
            }
            Spacer(modifier = Modifier.height(20.dp))
            Text(
                text = when {
                    showChengGua -> "卦成"
                    hasHexagram -> "书写卦象…"
                    else -> "合卦中…"
                },
                style = MaterialTheme.typography.bodyMedium,
                color = if (showChengGua) colors.cinnabar else colors.bronze,
                fontWeight = if (showChengGua) FontWeight.Bold else FontWeight.Normal,
            )
        }
    }
}

/** 卦签：翻转未过 90° 时显正面蓍草纹，过后显签面。 */
@Composable
private fun YarrowPlaque(flip: Float, reveal: QianReveal?, modifier: Modifier = Modifier) {
    val colors = InkWashTheme.colors
    // Camera distance is scaled by density so the 3D flip keeps a similar perspective on any
    // screen.
    val density = LocalDensity.current
    val shape = RoundedCornerShape(8.dp)
    Box(
        modifier = modifier.graphicsLayer {
            rotationY = flip
            cameraDistance = 14f * density.density
        },
    ) {
        // At 90° the card is edge-on, so swapping faces there hides the switch.
        if (flip <= 90f) {
            Canvas(
                modifier = Modifier
                    .fillMaxSize()
                    .clip(shape),
            ) {
                drawRoundRect(
                    brush = Brush.verticalGradient(listOf(colors.bronzeMuted.copy(alpha = 0.88f), colors.paperAged.copy(alpha = 0.85f))),
                    cornerRadius = androidx.compose.ui.geometry.CornerRadius(16f, 16f),
                )
                val cx = size.width / 2f
                val cy = size.height / 2f
                // Three faint strokes, one per value of i − 1 in −1..1. They fan from ±7 px apart
                // at the top to ±10 px at the bottom, with a 30 px cinnabar bar just below center.
                repeat(3) { i ->
                    drawLine(
                        color = colors.inkDense.copy(alpha = 0.2f),
                        start = Offset(cx + (i - 1).toFloat() * 7f, cy - 24f),
                        end = Offset(cx + (i - 1).toFloat() * 10f, cy + 22f),
                        strokeWidth = 2.2f,
                        cap = StrokeCap.Round,
                    )
                }
                drawLine(
                    color = colors.cinnabar.copy(alpha = 0.45f),
                    start = Offset(cx - 15f, cy + 3f),
                    end = Offset(cx + 15f, cy + 3f),
                    strokeWidth = 3f,
                    cap = StrokeCap.Round,
                )
            }
        } else {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .graphicsLayer { rotationY = 180f }
                    .clip(shape)
                    .background(Brush.verticalGradient(listOf(colors.paperNew, colors.paperWeathered.copy(alpha = 0.85f))))
                    .border(1.dp, colors.bronze.copy(alpha = 0.6f), shape),
                contentAlignment = Alignment.TopStart,
            ) {
                // 签面：两点、副题、三爻、卦名。
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(vertical = 10.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                        repeat(2) {
                            Box(
                                modifier = Modifier
                                    .size(5.dp)
                                    .clip(CircleShape)
                                    .background(colors.cinnabar.copy(alpha = 0.7f)),
                            )
                        }
                    }
                    Spacer(modifier = Modifier.height(5.dp))
                    // A null reveal leaves both text lines empty.
                    Text(
                        text = reveal?.subtitle.orEmpty(),
                        style = MaterialTheme.typography.labelSmall,
                        color = colors.cinnabar,
                    )
                    // The two equal weights split the spare height, centering the line drawing
                    // between the subtitle and the title.
                    Spacer(modifier = Modifier.weight(1f))
                    YaoLines(reveal)
                    Spacer(modifier = Modifier.weight(1f))
                    Text(
                        text = reveal?.title.orEmpty(),
                        style = MaterialTheme.typography.titleMedium,
                        color = colors.inkDense,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
        }
    }
}

/**
 * 签面爻象：有卦符时按卦符画三爻；否则有卦签时画单爻，标题含「六」为阴，否则为阳。
 */
@Composable
private fun YaoLines(reveal: QianReveal?) {
    val colors = InkWashTheme.colors
    Canvas(modifier = Modifier.size(54.dp, 42.dp)) {
        val barHeight = size.height * 0.16f
        // Three bars of 16% height share the rest as two equal gaps. At 42 px that gives bars 6.72
        // px tall, 10.92 px apart, with tops at 0, 17.64 and 35.28.
        val rowGap = (size.height - barHeight * 3f) / 2f
        val ow = size.width
        // The list comes top to bottom, so index 0 is drawn at the top.
        val lines = trigramLines(reveal?.symbol)
        if (lines != null) {
            lines.forEachIndexed { i, yang -> drawYao(colors, ow, i * (barHeight + rowGap), yang, barHeight) }
        } else if (reveal != null) {
            val height = size.height * 0.26f
            val y = (size.height - height) / 2f
            // With no known symbol, a single thicker line (26% of the height) is centered
            // vertically, and its yin/yang choice rests only on the title text.
            drawYao(colors, ow, y, !reveal.title.contains('六'), height)
        }
    }
}

/** 画一爻：阳爻为整条，阴爻为中间断开的两段。 */
private fun DrawScope.drawYao(
    colors: InkWashColors,
    ow: Float,
    top: Float,
    yang: Boolean,
    barHeight: Float,
) {
    if (yang) {
        drawRoundRect(
            color = colors.inkDense,
            topLeft = Offset(0f, top),
            size = androidx.compose.ui.geometry.Size(ow, barHeight),
            cornerRadius = androidx.compose.ui.geometry.CornerRadius(barHeight / 2f, barHeight / 2f),
        )
    } else {
        // A yin line is two blocks, each 42% of the width, around a 16% gap. At 54 px the blocks
        // are 22.68 px wide and the right one starts at 31.32. A corner radius of half the bar
        // height rounds the ends fully.
        val gap = ow * 0.16f
        val blockWidth = (ow - gap) / 2f
        drawRoundRect(
            color = colors.inkDense,
            topLeft = Offset(0f, top),
            size = androidx.compose.ui.geometry.Size(blockWidth, barHeight),
            cornerRadius = androidx.compose.ui.geometry.CornerRadius(barHeight / 2f, barHeight / 2f),
        )
        drawRoundRect(
            color = colors.inkDense,
            topLeft = Offset(ow - blockWidth, top),
            size = androidx.compose.ui.geometry.Size(blockWidth, barHeight),
            cornerRadius = androidx.compose.ui.geometry.CornerRadius(barHeight / 2f, barHeight / 2f),
        )
    }
}

/**
 * 八卦符号 → 三爻阴阳（true 为阳，由上至下）；未知符号返回 null。
 */
private fun trigramLines(symbol: String?): List<Boolean>? = when (symbol) {
    "☰" -> listOf(true, true, true)
    "☱" -> listOf(false, true, true)
    "☲" -> listOf(true, false, true)
    "☳" -> listOf(false, false, true)
    "☴" -> listOf(true, true, false)
    "☵" -> listOf(false, true, false)
    "☶" -> listOf(true, false, false)
    "☷" -> listOf(false, false, false)
    else -> null
}
