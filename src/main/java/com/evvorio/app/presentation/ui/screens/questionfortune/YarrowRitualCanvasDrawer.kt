/*
 * Draws one frame of the yarrow ritual onto a Compose DrawScope: a translucent bowl near the
 * bottom, thirteen stalks standing in it, a cinnabar knot binding them while still gathered, and a
 * single stalk lifted toward the centre. The class is a function object: the constructor captures
 * the box size, palette and several State values, and each invoke reads those states so split,
 * breath, shake, counting and hang progress decide all geometry. Painting order is bowl, bundle
 * shadows, stalks, knot, then hanging stalk, so later shapes cover earlier ones. The states are
 * only read here, stageState included.
 */
package com.evvorio.app.presentation.ui.screens.questionfortune

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import com.evvorio.app.presentation.ui.components.QianReveal
import com.evvorio.app.presentation.ui.theme.InkWashColors
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/**
 * 揲蓍仪式画布：瓷盏、十三根蓍草、束腰朱砂绳结与挂起的一根蓍草。
 */
private class YarrowRitualCanvasDrawer(
    private val boxW: Float,
    private val boxH: Float,
    private val colors: InkWashColors,
    private val counting: Boolean,
    private val count: Animatable<Float, AnimationVector1D>,
    private val currentWaiting: State<Boolean>,
    private val currentReveal: State<QianReveal?>,
    private val splitState: State<Float>,
    private val breathPhaseState: State<Float>,
    private val stageState: MutableState<YarrowStage>,
    private val shakePhaseState: State<Float>,
    private val hangProgressState: State<Float>
) : (DrawScope) -> Unit {

    /**
     * Sizes are pixel fractions of boxW and boxH, except the bowl width cap, which goes through
     * the scope's density; strokes and dot radii are fixed pixels.
     */
    override fun invoke(drawScope: DrawScope) {
        val cx = boxW / 2f
        val bowlTop = boxH * 0.8f
        // Bowl width is 82% of the box, capped at 300 dp. For example, boxW 1000 px at density 2
        // gives min(820, 600) = 600.
        val bowlW = minOf(boxW * 0.82f, with(drawScope) { 300.dp.toPx() })
        val bowlH = boxH * 0.16f
        // 瓷盏：底影、盏面、口沿与内壁弧
        drawScope.drawOval(
            color = colors.inkDense.copy(alpha = 0.22f),
            topLeft = Offset(cx - bowlW * 0.52f, bowlTop - bowlH * 0.38f),
            size = Size(bowlW * 1.04f, bowlH * 0.96f)
        )
        // Fill and rim share the bowl rectangle; the shadow above is 4% wider and shifted up, and
        // the inner arc is 92% wide.
        drawScope.drawOval(
            color = colors.paperWeathered.copy(alpha = 0.08f),
            topLeft = Offset(cx - bowlW / 2f, bowlTop - bowlH / 2f),
            size = Size(bowlW, bowlH)
        )
        drawScope.drawOval(
            color = colors.inkWash.copy(alpha = 0.2f),
            topLeft = Offset(cx - bowlW / 2f, bowlTop - bowlH / 2f),
            size = Size(bowlW, bowlH),
            style = Stroke(width = 1.2f)
        )
        drawScope.drawOval(
            color = colors.bronzeMuted.copy(alpha = 0.16f),
            topLeft = Offset(cx - bowlW * 0.46f, bowlTop - bowlH * 0.4f),
            size = Size(bowlW * 0.92f, bowlH * 0.8f),
            style = Stroke(width = 1.0f)
        )
        // Three faint lines at −18%, 0 and +18% of bowl height span the middle 80% of the bowl.
        listOf(-0.18f, 0f, 0.18f).forEach { yOff ->
            drawScope.drawLine(
                color = colors.paperWeathered.copy(alpha = 0.05f),
                start = Offset(cx - bowlW * 0.4f, bowlTop + bowlH * yOff),
                end = Offset(cx + bowlW * 0.4f, bowlTop + bowlH * yOff),
                strokeWidth = 1f
            )
        }

        // 每根蓍草的位置由分开进度 t、行号 rowF 与左右侧 side 推出
        val clusterHeight = boxH * 0.42f

        // 两束蓍草在盏中的投影，随分开进度向两侧移开
        val splitNow = splitState.value
        // At full split, each shadow centre sits 16% of boxW from the middle, matching the outward
        // term in dipX; alpha rises from 0.10 to 0.16.
        listOf(-1f, 1f).forEach { side ->
            val gatherX = cx + boxW * splitNow * 0.16f * side
            drawScope.drawOval(
                color = colors.inkDense.copy(alpha = 0.1f + 0.06f * splitNow),
                topLeft = Offset(gatherX - boxW * 0.055f, bowlTop - 3f),
                size = Size(boxW * 0.11f, 7f)
            )
        }

        // Even indices form the left bundle (7 stalks, rows 0–6) and odd indices the right (6
        // stalks, rows 0–5); rowF = index/2, so indices 0 and 1 share row 0.
        for (stalkIndex in 0 until 13) {
            val isEven = stalkIndex % 2 == 0
            val rowF = (stalkIndex / 2).toFloat()
            val rowTotal = if (isEven) 7 else 6
            val side = if (isEven) -1f else 1f
            // Indices 1, 4, 7 and 10 are young stalks. lengthScale narrows their width, while
            // their length uses the separate 0.92 factor below.
            val isYoung = stalkIndex % 3 == 1     // 幼枝：更细、更淡、略短
            val lengthScale = if (isYoung) 0.85f else 1f
            val alphaScale = if (isYoung) 0.5f else 1f
            // (i*41)%10 equals i%10, so this is a fixed per-stalk value in 0..0.9 (index 12 gives
            // 0.2).
            val randomRatio = ((stalkIndex * 41) % 10) / 10f
            var slidingX: Float
            var slidingY: Float
            var tiltOffset: Float
            var framedakAlpha: Float
            // Counting geometry stays while count is positive even after counting is false. Rows
            // leave in order: at count 1, the left side has 4 − rowF, so rows 0–3 are gone and
            // rows 4–6 stay; the right side has 3 − rowF, so rows 3–5 stay, leaving six stalks.
            if (counting || count.value > 0f) {
                val dakCountingProgress = count.value
                val activeDakIndex = dakCountingProgress * (rowTotal - 3) - rowF
                val localDakProgress = activeDakIndex.coerceIn(0f, 1f)
                framedakAlpha = 1f - localDakProgress
                slidingX = side * boxW * 0.05f * localDakProgress
                // Net drift is 3.5% of boxH downward, minus an arc peaking mid-way. At progress
                // 0.5 it is 0.0175 − 0.03 = −0.0125 boxH, so the stalk lifts before settling.
                slidingY = boxH * localDakProgress * 0.035f -
                        sin(localDakProgress * PI.toFloat()) * boxH * 0.03f
                tiltOffset = side * 32f * localDakProgress
                // Fully faded stalks skip all drawing, so removed rows cost nothing.
                if (framedakAlpha <= 0.01f) continue
            } else {
                framedakAlpha = 1f
                slidingX = 0f
                slidingY = 0f
                tiltOffset = 0f
            }
            val stalkAlpha = framedakAlpha * alphaScale

            // Each later row starts 0.02 of split later. Dividing by 0.88 makes row 0 finish at
            // split 0.88 and row 6 at exactly 1.0.
            val t = ((splitNow - 0.02f * rowF) / 0.88f).coerceIn(0f, 1f)
            // Operator precedence gives stalkIndex − 6, so keys run −6..6 around the centre of the
            // gathered bundle.
            val scatterKey = stalkIndex - 12 / 2f
            // The lift peaks at t = 0.5, at 1.8% of boxH, and is zero at both ends.
            val rise = sin(t * PI.toFloat()) * boxH * 0.018f

            // At t = 0 the base sits at cx + key·0.8% boxW; at t = 1 it sits 16% out, plus 1% per
            // row around the bundle's middle row. For index 0, that is cx − 0.048 boxW gathered
            // and cx − 0.19 boxW split.
            val dipX = slidingX + (cx + scatterKey * boxW * 0.008f * (1f - t) +
                    (t * boxW * 0.16f * side + (rowF - (rowTotal - 1) / 2f) * boxW * 0.01f * t))
            // Young stalks sit 2.5 px lower in the bowl.
            val dipY = bowlTop + slidingY - rise + if (isYoung) 2.5f else 0f
            // Sway is in degrees (±0.45°), phased 0.55 rad per stalk, and is off while counting.
            val swayPhase =
                if (!counting)
                    sin(breathPhaseState.value + stalkIndex * 0.55f) * 0.45f
                else 0f
            // 握持时蓍草随手微颤，幅度随分开进度 t 增大；计数完成、等待揭示时轻微晃动
            val holdJitter = if (stageState.value == YarrowStage.Holding) {
                // Holding jitter reaches ±2.5° as the stalk's split progress t reaches 1.
                val s = t
                sin(shakePhaseState.value * 2.2f + stalkIndex * 1.3f) * 2.5f * s
            } else if (
                counting && framedakAlpha > 0f && count.value >= 1f &&
                currentWaiting.value && currentReveal.value == null
            ) {
                // Jitter after counting is ±1.5°; it applies only when count has reached 1,
                // waiting is true and no reveal exists yet.
                sin(shakePhaseState.value + stalkIndex * 1.0f) * 1.5f
            } else 0f
            // All terms are degrees, converted to radians at the end: a gathered fan of 0.9° per
            // key (±5.4°), an 11° outward lean when split, sway, jitter, and up to 32° while being
            // counted.
            val tiltDeg = (scatterKey * 0.9f * (1f - t)
                    + side * t * 11f + swayPhase + holdJitter + tiltOffset) * PI.toFloat() / 180f
            // 长度随序号略有参差，幼枝稍短
            val rodStalkLength =
                (1f + sin(stalkIndex * 2.1f) * 0.06f) * clusterHeight *
                        (if (isYoung) 0.92f else 1f)
            // Angle 0 points straight up, since canvas y grows downward; the tip is (sin, −cos) ×
            // length from the base.
            val tipOffX = sin(tiltDeg) * rodStalkLength
            val tipOffY = -cos(tiltDeg) * rodStalkLength
            val tipRodX = dipX + tipOffX
            val tipRodY = dipY + tipOffY
            // (cos, sin) is the unit perpendicular to the stalk axis, used to give the stalk
            // width.
            val dPerpX = cos(tiltDeg)
            val dPerpY = sin(tiltDeg)
            // The stalk tapers from 3.4 px at the base to 1.2 px at the tip, scaled for young
            // stalks.
            val hiltHalf = 3.4f * lengthScale
            val tipHalf = 1.2f * lengthScale
            // A closed quad joins base ±half width to tip ±half width.
            val stalkBody = Path().apply {
                moveTo(dipX + dPerpX * hiltHalf / 2f, dipY + dPerpY * hiltHalf / 2f)
                lineTo(tipRodX + dPerpX * tipHalf / 2f, tipRodY + dPerpY * tipHalf / 2f)
                lineTo(tipRodX - dPerpX * tipHalf / 2f, tipRodY - dPerpY * tipHalf / 2f)
                lineTo(dipX - dPerpX * hiltHalf / 2f, dipY - dPerpY * hiltHalf / 2f)
                close()
            }
            // The gradient runs from bronze at the base to paper at the tip, with the per-stalk
            // ratio nudging each alpha.
            drawScope.drawPath(
                stalkBody,
                Brush.linearGradient(
                    colors = listOf(
                        colors.bronzeMuted.copy(alpha = (0.85f + (1f - randomRatio) * 0.1f) * stalkAlpha),
                        colors.paperWeathered.copy(alpha = (0.7f + randomRatio * 0.12f) * stalkAlpha)
                    ),
                    start = Offset(dipX, dipY),
                    end = Offset(tipRodX, tipRodY)
                )
            )
            // A dark hairline runs along the minus-perpendicular side of the axis, offset by 0.22
            // of the full local width.
            drawScope.drawLine(
                color = colors.inkDense.copy(alpha = stalkAlpha * 0.26f),
                start = Offset(dipX - dPerpX * hiltHalf * 0.22f, dipY - dPerpY * hiltHalf * 0.22f),
                end = Offset(
                    tipRodX - dPerpX * tipHalf * 0.22f,
                    tipRodY - dPerpY * tipHalf * 0.22f
                ),
                strokeWidth = 0.8f
            )
            // The first band falls between 0.30 and 0.372 of the length and the second between
            // 0.62 and 0.701, varying by index.
            val insectCarved =
                0.3f + ((stalkIndex * 37) % 10) / 10f * 0.08f
            val specklePositions =
                listOf(insectCarved, 0.62f + ((stalkIndex * 53) % 10) / 10f * 0.09f)
            specklePositions.forEach { specklePosition ->
                val innerX = dipX + tipOffX * specklePosition
                val innerY = dipY + tipOffY * specklePosition
                // Band half-length is 0.62 of the interpolated local width, so each band reaches
                // slightly past the stalk edges.
                val innerHalf =
                    (hiltHalf + (tipHalf - hiltHalf) * specklePosition) * 0.62f
                drawScope.drawLine(
                    color = colors.bronze.copy(alpha = stalkAlpha * 0.5f),
                    start = Offset(
                        innerX - dPerpX * innerHalf,
                        innerY - dPerpY * innerHalf
                    ),
                    end = Offset(
                        innerX + dPerpX * innerHalf,
                        innerY + dPerpY * innerHalf
                    ),
                    strokeWidth = 1.1f,
                    cap = StrokeCap.Round
                )
            }
            // 每第三根在杆身上向两侧各画三道短须

            if (stalkIndex % 3 == 0) {
                // Applies to indices 0, 3, 6, 9 and 12; the whisker root sits between 0.38 and
                // 0.524 of the length.
                val handT = 0.38f + ((stalkIndex * 29) % 10) / 10f * 0.16f
                val handX = dipX + tipOffX * handT
                val handY = dipY + tipOffY * handT
                val digitTilt = tiltDeg
                // The lambda's side parameter shadows the outer side and only chooses the whisker
                // direction. The three whiskers turn 0.62, 0.84 and 1.06 rad off the axis, with
                // lengths 5.5, 4.1 and 2.7 px.
                repeat(2) { side ->
                    val fans = if (side == 0) -1f else 1f
                    for (i in 0..2) {
                        drawScope.drawLine(
                            color = colors.bronzeMuted.copy(alpha = stalkAlpha * 0.55f),
                            start = Offset(handX, handY),
                            end = Offset(
                                handX + sin(digitTilt + fans * (0.62f + i * 0.22f)) * (5.5f - i * 1.4f),
                                handY - cos(
                                    digitTilt + fans * (0.62f + i * 0.22f)
                                ) * (5.5f - i * 1.4f)
                            ),
                            strokeWidth = 0.9f,
                            cap = StrokeCap.Round
                        )
                    }
                }
            }

            // A 1.9 px dot marks each tip.
            drawScope.drawCircle(
                color = colors.paperWeathered.copy(alpha = stalkAlpha * 0.65f),
                radius = 1.9f,
                center = Offset(tipRodX, tipRodY)
            )
            // Three 4.5 px rays fan at −0.5, 0 and +0.5 rad from the tip; each ends in a dot, with
            // a smaller dot 2.2 px further at +0.5 rad.
            for (angleShift in -1..1) {
                val diamondRad = tiltDeg + angleShift * 0.5f
                val diamondX = tipRodX + sin(diamondRad) * 4.5f
                val diamondY = tipRodY - cos(diamondRad) * 4.5f
                drawScope.drawLine(
                    color = colors.paperWeathered.copy(alpha = stalkAlpha * 0.4f),
                    start = Offset(tipRodX, tipRodY),
                    end = Offset(diamondX, diamondY),
                    strokeWidth = 0.7f
                )
                drawScope.drawCircle(
                    color = colors.paperWeathered.copy(alpha = stalkAlpha * 0.58f),
                    radius = 1.5f,
                    center = Offset(diamondX, diamondY)
                )
                drawScope.drawCircle(
                    color = colors.paperWeathered.copy(alpha = stalkAlpha * 0.45f),
                    radius = 1.2f,
                    center = Offset(
                        diamondX + sin(diamondRad + 0.5f) * 2.2f,
                        diamondY - cos(diamondRad + 0.5f) * 2.2f
                    )
                )
            }
        }

        // 未分开时束腰处的朱砂绳结，随分开进度渐隐
        if (!counting && splitState.value < 0.4f) {
            // Opacity is 1 at split 0 and reaches 0 at split 0.4; split 0.1 gives 0.75.
            val snapProgress = 1f - splitState.value / 0.4f
            // The knot sits 55% of the cluster height above the bowl top.
            val brokenY = bowlTop - clusterHeight * 0.55f
            // The band is 11% of boxW wide, the same width as the bundle shadows.
            drawScope.drawRoundRect(
                color = colors.cinnabar.copy(alpha = snapProgress * 0.7f),
                topLeft = Offset(cx - boxW * 0.055f, brokenY - 3f),
                size = Size(boxW * 0.11f, 6f),
                cornerRadius = CornerRadius(3f, 3f)
            )
            drawScope.drawCircle(
                color = colors.cinnabar.copy(alpha = snapProgress * 0.85f),
                radius = 4.2f,
                center = Offset(cx, brokenY)
            )
            // 绳结下垂的两缕流苏，随呼吸轻摆
            val tremble =
                sin(breathPhaseState.value * 1.4f) * 2.5f
            // Two 15 px strands spread ±5 px and shift ±2.5 px at 1.4× the breath rate.
            listOf(-1f, 1f).forEach { tipSide ->
                val tipX = cx + tipSide * 5f + tremble
                val tipY = brokenY + 15f
                drawScope.drawLine(
                    color = colors.cinnabar.copy(alpha = snapProgress * 0.6f),
                    start = Offset(cx, brokenY + 3f),
                    end = Offset(tipX, tipY),
                    strokeWidth = 1.6f,
                    cap = StrokeCap.Round
                )
            }
        }

        // 挂起的一根蓍草：从右束处移到中央上方并逐渐转平
        if (hangProgressState.value > 0.01f) {
            // The hanging stalk's length is 11% of boxW, centred on (hangX, hangY).
            val hangWidth = boxW * 0.11f
            val hangXFrom = cx + boxW * 0.16f
            val hangYFrom = bowlTop - clusterHeight * 0.45f
            // Linear travel runs from the right bundle's split centre (cx + 16% boxW) to cx;
            // progress 0.5 gives cx + 0.08 boxW.
            val hangX =
                hangXFrom + (cx - hangXFrom) * hangProgressState.value
            // Vertical travel ends at 56% of boxH.
            val hangY =
                hangYFrom + (boxH * 0.56f - hangYFrom) * hangProgressState.value
            // The angle moves from −90° (pointing up in the (cos, sin) convention used here) to
            // +4° at full progress, plus ±1.5° of breath.
            val hangTilt =
                ((-90f + hangProgressState.value * 94f) + sin(breathPhaseState.value) * 1.5f) * PI.toFloat() / 180f
            val hangDx = cos(hangTilt)
            val hangDy = sin(hangTilt)
            val hangStart =
                Offset(hangX - hangDx * hangWidth / 2f, hangY - hangDy * hangWidth / 2f)
            val hangEnd =
                Offset(hangX + hangDx * hangWidth / 2f, hangY + hangDy * hangWidth / 2f)
            // 挂起蓍草在盏中的浅影
            drawScope.drawOval(
                color = colors.inkDense.copy(alpha = 0.08f * hangProgressState.value),
                topLeft = Offset(hangX - hangWidth * 0.45f, bowlTop - bowlH * 0.3f),
                size = Size(hangWidth * 0.9f, 5f)
            )
            // Alpha of both gradient stops scales with hang progress, so the stalk fades in as it
            // moves.
            drawScope.drawLine(
                brush = Brush.linearGradient(
                    colors = listOf(
                        colors.cinnabar.copy(alpha = hangProgressState.value * 0.9f),
                        colors.paperWeathered.copy(alpha = hangProgressState.value * 0.7f)
                    ),
                    start = hangStart,
                    end = hangEnd
                ),
                start = hangStart,
                end = hangEnd,
                strokeWidth = 2.6f,
                cap = StrokeCap.Round
            )
            // 末端呈扇形散开的五个小点
            for (i in -2..2) {
                // Five dots spread from −0.84 to +0.84 rad; the centre dot sits on the end itself,
                // and the others sit 3.2 px out.
                val rayDeg = hangTilt + i * 0.42f
                val rayDist = if (i == 0) 0f else 3.2f
                drawScope.drawCircle(
                    color = colors.paperWeathered.copy(alpha = 0.6f * hangProgressState.value),
                    radius = if (i == 0) 1.8f else 1.4f,
                    center = Offset(
                        hangEnd.x + cos(rayDeg) * rayDist,
                        hangEnd.y + sin(rayDeg) * rayDist
                    )
                )
            }
        }
    }
}
