/*
 * Renders the home-screen moon card: today's phase with a breathing glow over a night sky of
 * twinkling stars and a periodic meteor, a moon-age progress bar, and a horizontally scrolling
 * month calendar whose cells open a detail dialog. MoonPhaseCompactContent takes month data from
 * MoonPhaseCalculator, or computes today's entry itself when it is missing. It passes each phase
 * and moon age to MoonIcon, MoonPhaseDayCell and MoonCycleProgressBar. MoonIcon draws phases with
 * the path helpers drawMoonHalf and drawMoonCrescent. An isActive flag swaps every infinite
 * animation for remembered constants. The calendar centres today automatically until the user
 * drags it.
 */
package com.evvorio.app.presentation.ui.screens.home

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.evvorio.app.domain.utils.MoonPhaseCalculator
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import com.evvorio.app.presentation.ui.theme.inkKaiFamily
import java.util.Locale
import kotlin.math.sin
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.TextButton
import androidx.compose.ui.unit.sp
import com.evvorio.app.domain.utils.MoonPhaseCalculator.MoonPhase
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.width
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.unit.Dp
import kotlin.math.PI
import kotlin.math.cos
import kotlin.ranges.coerceIn
import com.evvorio.app.presentation.ui.theme.InkWashColors
import android.graphics.Paint
import androidx.compose.animation.core.EaseOutCubic
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.offset
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.text.style.TextAlign
import kotlin.math.min
import kotlin.math.roundToInt
import kotlinx.coroutines.flow.drop

/**
 * 月相主卡片 - 水墨卷轴风格
 *
 * 展示今日月相大图标 + 月龄进度条 + 横向月相日历。
 * 横向日历默认定位到今天。
 */
@Composable
fun MoonPhaseCompactContent(
    isActive: Boolean = true,
) {
    val colors = InkWashTheme.colors
    val dimensions = InkWashTheme.dimensions
    // today is a delegated State, so any recomposition that reads a new date recomputes everything
    // derived from it below.
    val today by rememberTodayLocalDate()
    // Keyed on month and year only, so the calculator runs once per month rather than on every
    // recomposition. The result is a map keyed by day of month, and the calendar row iterates its
    // entries in map order.
    val monthPhases = remember(today.month, today.year) {
        MoonPhaseCalculator.getMonthPhases(today.year, today.monthValue)
    }
    // 当月数据中缺少今天时，直接按今天计算月相
    val todayPhase = monthPhases[today.dayOfMonth] ?: MoonPhaseCalculator.MoonPhaseInfo(
        today.dayOfMonth,
        MoonPhaseCalculator.getMoonAge(today),
        MoonPhaseCalculator.getMoonPhase(today),
    )

    // 水墨夜空星点：(x 比例, y 比例, 基础透明度) 的固定布局
    val starLayout = remember {
        // Ten fixed stars, each a triple of x fraction, y fraction and base alpha. They are
        // remembered so the list is not rebuilt on every animation frame.
        listOf(
            Triple(0.10f, 0.20f, 0.30f), Triple(0.22f, 0.75f, 0.20f),
            Triple(0.38f, 0.14f, 0.25f), Triple(0.80f, 0.24f, 0.30f),
            Triple(0.88f, 0.70f, 0.20f), Triple(0.70f, 0.86f, 0.18f),
            Triple(0.15f, 0.52f, 0.15f), Triple(0.93f, 0.45f, 0.22f),
            Triple(0.30f, 0.90f, 0.15f), Triple(0.60f, 0.10f, 0.20f),
        )
    }
    // The locale is fixed so the decimal separator is a dot whatever the device locale; an age of
    // 7.38 becomes "7.4".
    val ageText = String.format(Locale.CHINA, "%.1f", todayPhase.age)
    // Accessibility text for the header row, built from the same formatted age so spoken and
    // displayed values match.
    val cd = "今日月相：" + todayPhase.phase.displayName + "，月龄 " + ageText + " 天"

    // ===== 水墨呼吸光晕 =====
    // 月亮发光区微微明暗 + 图标极轻缩放；非激活状态下走静态分支，无任何时间依赖。
    val moonGlow: State<Float>
    // These States are declared without initialisers; Kotlin's definite-assignment check requires
    // both branches below to assign all four.
    val iconScale: State<Float>
    // 夜空动势：星点低频明暗 + 流星（非激活状态走静态分支）
    val starPhase: State<Float>
    val meteor: State<Float>
    // The two branches call different composables. Toggling isActive therefore switches to a
    // different set of remembered state, and the animations start again from their initial values
    // when activity returns.
    if (isActive) {
        val inf = rememberInfiniteTransition(label = "moonIconBreath")
        // A 2600 ms tween in Reverse mode gives a 5.2 s full breath between 0.94 and 1.06. The
        // header icon and the large icon both read this one State, so they pulse in step.
        iconScale = inf.animateFloat(
            0.94f, 1.06f,
            infiniteRepeatable(tween(2600, easing = FastOutSlowInEasing), RepeatMode.Reverse),
            label = "moonIconScale",
        )
        // Shares the transition and timing with iconScale, so the glow is brightest exactly when
        // the icon is largest.
        val glowState = inf.animateFloat(
            0.25f, 0.85f,
            infiniteRepeatable(tween(2600, easing = FastOutSlowInEasing), RepeatMode.Reverse),
            label = "moonGlow",
        )
        moonGlow = glowState
        // 星点明暗相位（一个完整周期）与流星进度
        val sky = rememberInfiniteTransition(label = "moonSkyMotion")
        // Runs linearly over one full 2π period and restarts. Because sine is 2π-periodic, the
        // jump from 2π back to 0 gives no visible twinkle jump.
        starPhase = sky.animateFloat(
            0f, (Math.PI * 2).toFloat(),
            infiniteRepeatable(tween(3800, easing = LinearEasing), RepeatMode.Restart),
            label = "starPhase",
        )
        // A 10 s linear cycle. The sky canvas draws a meteor only while the value is below 0.16,
        // which is 1.6 s of streak followed by 8.4 s of empty sky.
        meteor = sky.animateFloat(
            0f, 1f,
            infiniteRepeatable(tween(10000, easing = LinearEasing), RepeatMode.Restart),
            label = "meteorProgress",
        )
    } else {
        // Static values: scale 1, glow 0.55 (the middle of the animated 0.25–0.85 range) and star
        // phase 0. A meteor value of 1 never passes the p < 0.16 check, so no meteor is drawn.
        iconScale = remember { mutableStateOf(1f) }
        moonGlow = remember { mutableStateOf(0.55f) }
        starPhase = remember { mutableStateOf(0f) }
        meteor = remember { mutableStateOf(1f) }
    }

    Column(
        modifier = Modifier.fillMaxWidth()
    ) {
        // 月相标题 + 小月相图标
        Row(
            modifier = Modifier.fillMaxWidth().semantics { contentDescription = cd },
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = "月相",
                style = MaterialTheme.typography.headlineMedium.copy(fontFamily = inkKaiFamily),
                color = colors.paperNew,
            )
            // 小月相图标随呼吸轻微缩放
            Box(Modifier.graphicsLayer { scaleX = iconScale.value; scaleY = iconScale.value }) {
                // The small header icon gets the fractional age, so its lit side and size follow
                // the real age rather than only the enum.
                MoonIcon(phase = todayPhase.phase, size = 32.dp, color = colors.starGold, moonAge = todayPhase.age)
            }
        }

        Spacer(modifier = Modifier.height(4.dp))

        Text(
            text = todayPhase.phase.displayName,
            style = MaterialTheme.typography.bodyMedium.copy(fontFamily = inkKaiFamily, fontWeight = FontWeight.Bold),
            color = colors.starGold,
        )

        Spacer(modifier = Modifier.height(2.dp))

        Text(
            text = "月龄 $ageText 天 · ${today.monthValue}月月相",
            style = MaterialTheme.typography.bodySmall.copy(fontFamily = inkKaiFamily),
            color = colors.paperAged,
        )

        Spacer(modifier = Modifier.height(12.dp))

        // 月相主区块：水墨夜空容器 + 发光月亮呼吸
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(dimensions.chipCornerRadius))
                .background(Brush.verticalGradient(listOf(colors.nightSkyDark, colors.nightSkyDeep)))
                .border(1.dp, colors.elementWater.copy(alpha = 0.30f), RoundedCornerShape(dimensions.chipCornerRadius))
                .height(196.dp),
            contentAlignment = Alignment.Center,
        ) {
            // 夜空铺景：固定星点 + 极淡流星
            Canvas(Modifier.matchParentSize()) {
                // The star radius is converted per draw so it scales with density.
                val dot = 1.dp.toPx()
                val ph = starPhase.value
                // The twinkle factor 0.55 + 0.45·sin(...) ranges from 0.1 to 1.0. The i·1.31 rad
                // offset staggers the stars so they do not pulse together. For example, base 0.30
                // gives alpha between 0.03 and 0.30.
                starLayout.forEachIndexed { i, (fx, fy, base) ->
                    val tw = 0.55f + 0.45f * sin(ph + i * 1.31f)
                    drawCircle(
                        color = Color.White.copy(alpha = base * tw),
                        radius = dot,
                        center = Offset(fx * size.width, fy * size.height),
                    )
                }
                // 流星：只在进度前 16% 掠过一条细淡线段，其余时间不绘制
                val p = meteor.value
                if (p < 0.16f) {
                    // t rescales the first 16% of the cycle to 0..1; at p = 0.08, t = 0.5.
                    val t = p / 0.16f
                    // sin(πt) is 0 at both ends and 1 at t = 0.5, so the streak fades in and out
                    // instead of popping.
                    val a = sin(Math.PI.toFloat() * t)
                    // The head moves from (0.80w, 0.10h) to (0.38w, 0.36h), travelling down and to
                    // the left across the upper sky.
                    val sx = size.width * (0.80f - 0.42f * t)
                    val sy = size.height * (0.10f + 0.26f * t)
                    // The tail sits 0.13w to the right of the head and 0.08h above it, so the line
                    // trails behind the direction of travel.
                    drawLine(
                        color = Color.White.copy(alpha = 0.45f * a),
                        start = Offset(sx + size.width * 0.13f, sy - size.height * 0.08f),
                        end = Offset(sx, sy),
                        strokeWidth = 1.2.dp.toPx(),
                        cap = StrokeCap.Round,
                    )
                    // A brighter dot marks the head, using the same fade factor at a higher alpha.
                    drawCircle(Color.White.copy(alpha = 0.7f * a), 1.4.dp.toPx(), Offset(sx, sy))
                }
            }
            // The glow and the large icon are stacked in one centred Box, so the glow circle sits
            // behind the moon.
            Box(contentAlignment = Alignment.Center) {
                // 月亮发光圈：向外渐隐的暖金光晕，透明度随呼吸起伏
                Canvas(Modifier.size(160.dp)) {
                    val g = moonGlow.value
                    // Radial gradient from 0.55·g at the centre through 0.18·g to transparent at
                    // the edge. Its radius is half the 160 dp canvas, so the halo ends at 80 dp
                    // from centre.
                    drawCircle(
                        brush = Brush.radialGradient(
                            listOf(
                                colors.starGold.copy(alpha = 0.55f * g),
                                colors.starGold.copy(alpha = 0.18f * g),
                                Color.Transparent,
                            ),
                            center = center,
                            radius = size.minDimension / 2f,
                        ),
                        radius = size.minDimension / 2f,
                        center = center,
                    )
                }
                // Reuses the header's iconScale so both moons breathe together.
                Box(Modifier.graphicsLayer { scaleX = iconScale.value; scaleY = iconScale.value }) {
                    MoonIcon(
                        phase = todayPhase.phase,
                        size = 104.dp,
                        color = colors.starGold,
                        moonAge = todayPhase.age,
                    )
                }
            }
        }

        Spacer(modifier = Modifier.height(12.dp))

        // 月龄进度条
        MoonCycleProgressBar(
            moonAge = todayPhase.age,
            accentColor = colors.starGold,
            trackColor = colors.inkWash,
        )

        Spacer(modifier = Modifier.height(12.dp))

        // 月份标签
        Text(
            text = "${today.year}年${today.monthValue}月 月相",
            style = MaterialTheme.typography.labelSmall.copy(fontFamily = inkKaiFamily, fontWeight = FontWeight.Bold),
            color = colors.paperAged,
        )

        Spacer(modifier = Modifier.height(8.dp))

        // 横向滚动月相日历：默认将今天居中定位
        val hScroll = rememberScrollState()
        // Density is captured here so the scroll effect can convert the 36 dp cell step to pixels
        // inside the coroutine.
        val density = LocalDensity.current
        // 行容器视口宽度（像素），用于居中定位
        var viewportPx by remember { mutableIntStateOf(0) }
        // 用户是否手动拖动过：一旦为 true，定位完全停止（不抢他的拖动）。
        var userScrolled by remember { mutableStateOf(false) }
        // 程序定位会触发 hScroll.animateScrollTo → 也会触发 snapshotFlow 收到值变。
        // 用此标志区分「程序滚动」与「用户拖动」，仅后者才标记 userScrolled。
        var autoScrolling by remember { mutableStateOf(false) }

        // 滚动位置每次变化时，若不在程序定位中，则标记为用户拖动过
        LaunchedEffect(hScroll) {
            // snapshotFlow emits the current value as soon as collection starts, and drop(1)
            // discards it so launching the collector does not count as a drag. Any later change
            // made while autoScrolling is false sets userScrolled for good, which disables
            // auto-centring for this composition.
            snapshotFlow { hScroll.value }.drop(1).collect {
                if (!autoScrolling) userScrolled = true
            }
        }
        // 日历已布局（maxValue>0）、视口已量好且用户没拖动过时，将今天滚动到视口中心。
        LaunchedEffect(today.dayOfMonth, hScroll.maxValue, viewportPx) {
            // Re-keyed on maxValue and viewportPx so it runs again once the row has been measured.
            // maxValue is 0 until content is laid out, or when all cells fit without scrolling,
            // and no scroll is attempted then.
            if (!userScrolled && hScroll.maxValue > 0 && viewportPx > 0) {
                // The step is one 32 dp cell plus 4 dp spacing, assuming day d is the (d−1)th
                // cell. At density 3 the step is 108 px. For day 15 in a 1080 px viewport, 14·108
                // − 540 + 54 = 1026, which is then clamped to 0..maxValue. Day 1 gives −486, which
                // clamps to 0.
                val stepPx = with(density) { 36.dp.toPx() }
                // 目标：让「今天格子中心」落在视口中心
                val target = ((today.dayOfMonth - 1) * stepPx - viewportPx / 2f + stepPx / 2f)
                    .toInt().coerceIn(0, hScroll.maxValue)
                // The flag is raised before the animated scroll so the collector ignores the value
                // changes it causes. The finally block lowers the flag even if the effect is
                // cancelled mid-animation by a key change or by leaving composition.
                autoScrolling = true
                try {
                    hScroll.animateScrollTo(target)
                } finally {
                    autoScrolling = false
                }
            }
        }

        // null means no dialog is shown; a cell tap stores its day here.
        var selectedDay by remember { mutableStateOf<Int?>(null) }

        // onSizeChanged comes before horizontalScroll, so it reports the visible viewport width
        // rather than the full scrollable content width.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .onSizeChanged { viewportPx = it.width }
                .horizontalScroll(hScroll),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Each map entry becomes one cell. Today is drawn in cinnabar and every other day in
            // gold, and each tap records that cell's day.
            monthPhases.entries.forEach { (day, info) ->
                val isToday = day == today.dayOfMonth
                MoonPhaseDayCell(
                    day = day,
                    phase = info.phase,
                    isToday = isToday,
                    highlightColor = if (isToday) colors.cinnabar else colors.starGold,
                    onClick = { selectedDay = day },
                    moonAge = info.age,
                    isActive = isActive,
                )
            }
        }

        // 日期详情弹窗
        selectedDay?.let { day ->
            val info = monthPhases[day]
            // The dialog appears only for a day present in the map. Both dismiss paths reset
            // selectedDay to null, which removes the dialog.
            if (info != null) {
                MoonPhaseDayDialog(
                    year = today.year,
                    month = today.monthValue,
                    info = info,
                    onDismiss = { selectedDay = null },
                )
            }
        }
    }
}

/**
 * Detail dialog for one calendar day: date and phase header with an icon, an interpretation
 * paragraph, and a boxed advice line. The single confirm button and the outside-dismiss both call
 * onDismiss.
 */
@Composable
private fun MoonPhaseDayDialog(
    year: Int,
    month: Int,
    info: MoonPhaseCalculator.MoonPhaseInfo,
    onDismiss: () -> Unit
) {
    val colors = InkWashTheme.colors
    // Same one-decimal, fixed-locale formatting as the card, so the dialog and the card show the
    // same age text.
    val ageStr = String.format(Locale.CHINA, "%.1f", info.age)
    val interpretation = moonPhaseInterpretation(info.phase)
    val advice = moonPhaseDayAdvice(info.phase)
    // Uses the night-sky background with white and gold text so the dialog matches the card rather
    // than the default Material surface.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) {
                Text(text = "收", color = colors.starGold, fontFamily = inkKaiFamily)
            }
        },
        title = {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Passes the day's age, so the dialog icon uses the age-driven crescent path and
                // not the fixed enum shapes.
                MoonIcon(
                    phase = info.phase,
                    size = 36.dp,
                    color = colors.starGold,
                    moonAge = info.age
                )
                Column {
                    Text(
                        text = "${year}年${month}月${info.day}日",
                        color = Color.White,
                        fontFamily = inkKaiFamily,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleMedium
                    )
                    Text(
                        text = "${info.phase.displayName} · 月龄 $ageStr 天",
                        color = colors.starGold,
                        fontFamily = inkKaiFamily,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(
                    text = interpretation,
                    color = Color.White.copy(alpha = 0.78f),
                    fontFamily = inkKaiFamily,
                    lineHeight = 20.sp,
                    style = MaterialTheme.typography.bodySmall
                )
                // The advice sits in a faint gold-tinted bordered box to set it apart from the
                // interpretation text.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(2.dp))
                        .background(colors.starGold.copy(alpha = 0.1f))
                        .border(0.5.dp, colors.starGold.copy(alpha = 0.35f), RoundedCornerShape(2.dp))
                        .padding(horizontal = 10.dp, vertical = 8.dp)
                ) {
                    Text(
                        text = "宜 · $advice",
                        color = colors.starGold,
                        fontFamily = inkKaiFamily,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        },
        containerColor = colors.nightSkyDeep,
        titleContentColor = Color.White,
        textContentColor = Color.White.copy(alpha = 0.78f)
    )
}

/**
 * The when expression has no else, so the compiler requires a branch for every MoonPhase entry.
 * Adding a new phase will not compile until text is supplied here.
 */
private fun moonPhaseInterpretation(phase: MoonPhaseCalculator.MoonPhase): String = when (phase) {
    MoonPhase.NEW_MOON -> "朔月隐晦，天地初静。此日阴极转阳，万象将启，宜藏机蓄势。"
    MoonPhase.WAXING_CRESCENT -> "蛾眉初现，如新芽萌动。月华虽微，生机已萌，是立志与起念的时刻。"
    MoonPhase.FIRST_QUARTER -> "上弦半明，阴阳相持。行事需明辨取舍，此时立断则事成。"
    MoonPhase.WAXING_GIBBOUS -> "月盈将满，气势渐盛。宜乘势而上，把握窗口，趁明而作。"
    MoonPhase.FULL_MOON -> "望月圆满，光华极盛。乃阴阳交泰之时，宜圆满旧事、圆缘归心。"
    MoonPhase.WANING_GIBBOUS -> "月过其盈，气始归敛。宜复盘沉淀，勿贪未竟之功。"
    MoonPhase.LAST_QUARTER -> "下弦半隐，退中有进。宜断舍旧执，为下一轮腾出空间。"
    MoonPhase.WANING_CRESCENT -> "残月将尽，天地归寂。宜休养、宜静守，待朔而后新起。"
}

/**
 * Short advice shown after the "宜 ·" prefix in the dialog. Like the interpretation table, it is
 * exhaustive with no else branch.
 */
private fun moonPhaseDayAdvice(phase: MoonPhaseCalculator.MoonPhase): String = when (phase) {
    MoonPhase.NEW_MOON -> "许愿、立意、启新事"
    MoonPhase.WAXING_CRESCENT -> "定小目标、启动学习"
    MoonPhase.FIRST_QUARTER -> "做决定、开重要谈"
    MoonPhase.WAXING_GIBBOUS -> "冲刺、结缘、社交"
    MoonPhase.FULL_MOON -> "复盘圆满、感恩、和解"
    MoonPhase.WANING_GIBBOUS -> "整理归档、深度沟通"
    MoonPhase.LAST_QUARTER -> "断舍离、结束旧关系"
    MoonPhase.WANING_CRESCENT -> "冥想、独处、蓄能"
}

/**
 * A 32 dp calendar column with the day number, a 28 dp icon box, and an optional bronze dot for
 * the next new moon. For the day number colour, today takes priority over next new moon, which
 * takes priority over the default. The cell is clickable only when onClick is non-null.
 */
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
        // Bold weight is applied to both today and the next new moon, while colour still follows
        // the today-first priority.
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

                // The same active and static split as the card, so an inactive calendar has no
                // running infinite transitions.
                if (isActive) {
                    val infiniteTransition = rememberInfiniteTransition(label = "todayPulse")
                    // Scale 1 to 1.4 while alpha 0.6 to 0.1 over the same 1500 ms, so the ring
                    // fades as it expands.
                    pulseScale = infiniteTransition.animateFloat(
                        initialValue = 1f,
                        targetValue = 1.4f,
                        animationSpec = infiniteRepeatable(
                            animation = tween(1500, easing = FastOutSlowInEasing),
                            repeatMode = RepeatMode.Reverse
                        ),
                        label = "pulseScale"
                    )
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
                    // Static ring: radius at rest with a middle alpha of 0.35.
                    pulseScale = remember { mutableStateOf(1f) }
                    pulseAlpha = remember { mutableStateOf(0.35f) }
                }

                // requiredSize lets this canvas ignore the 28 dp box constraint. Ring radius is 14
                // dp at rest and 19.6 dp at scale 1.4, which stays inside the 40 dp canvas.
                Canvas(modifier = Modifier.requiredSize(40.dp)) { // Larger than the moon icon
                    drawCircle(
                        color = highlightColor.copy(alpha = pulseAlpha.value),
                        radius = (14.dp.toPx() * pulseScale.value),
                        style = Stroke(width = 1.dp.toPx())
                    )
                }
            }

            // Declared after the ring, so the icon is drawn on top of it.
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
            // A 4 dp filled dot; its radius is half the canvas size, so it fills the canvas.
            Canvas(modifier = Modifier.size(4.dp)) {
                drawCircle(
                    color = colors.bronze,
                    radius = size.minDimension / 2
                )
            }
        }
    }
}

/**
 * Draws one moon glyph on a square canvas. A faint outline is always drawn first. When moonAge is
 * given, new and full moons come from the enum while every other phase derives its lit side and
 * size from the age. Without an age, each enum value maps to a fixed shape.
 */
@Composable
fun MoonIcon(
    phase: MoonPhaseCalculator.MoonPhase,
    size: Dp,
    color: Color,
    moonAge: Double? = null,
) {
    Canvas(modifier = Modifier.size(size)) {
        val cx = this.size.width / 2f
        val cy = this.size.height / 2f
        // The disc uses 85% of the half side, leaving a margin for strokes; a 104 dp icon gets r =
        // 44.2 dp.
        val r = minOf(this.size.width, this.size.height) / 2f * 0.85f
        val strokeW = 1.dp.toPx()
        // The thicker stroke is used only for the full-moon rim.
        val glowW = 1.5.dp.toPx()

        // This outline at 0.2 alpha stays visible under the unlit part, so the whole disc edge
        // always shows.
        drawCircle(
            color = color.copy(alpha = 0.2f),
            radius = r,
            center = Offset(cx, cy),
            style = Stroke(strokeW),
        )

        if (moonAge != null) {
            // Phase-dependent crescent sizing using moon age (0–29.53 days)
            // Compute the position 0→1 across the synodic month.
            // 0 = new, 0.25 = first quarter, 0.5 = full, 0.75 = last quarter
            val synodic = 29.530588853
            // Double modulo maps any age, negative or beyond one cycle, into 0..1. An age of 7.38
            // gives about 0.25; an age of −1 gives (−1 + 29.53)/29.53 ≈ 0.966.
            val phase01 = ((moonAge % synodic) + synodic) % synodic / synodic

            // The first half of the cycle lights the right side, and the second half lights the
            // left.
            val waxing = phase01 < 0.5
            // lit fraction for the crescent shape: 0 at new, 0.5 at a quarter, 1 at full
            val ellipseFracRaw = when {
                // The value rises 0→1 while waxing and falls 1→0 while waning. For example, 0.25
                // gives 0.5, 0.75 gives 0.5, and 0.9 gives 0.2.
                phase01 < 0.5 -> (phase01 * 2.0).toFloat() // waxing: 0→1
                else -> ((1.0 - phase01) * 2.0).toFloat()  // waning: 1→0
            }

            // New and full moon come from the phase enum; other phases take side and size from moonAge
            when (phase) {
                // The new moon is only a dim 0.25-alpha fill, whatever the age.
                MoonPhaseCalculator.MoonPhase.NEW_MOON -> {
                    drawCircle(
                        color = color.copy(alpha = 0.25f),
                        radius = r,
                        center = Offset(cx, cy),
                        style = Fill,
                    )
                }
                // Full moon: a near-opaque fill plus a solid rim using the thicker glow stroke.
                MoonPhaseCalculator.MoonPhase.FULL_MOON -> {
                    drawCircle(
                        color = color.copy(alpha = 0.9f),
                        radius = r,
                        center = Offset(cx, cy),
                        style = Fill,
                    )
                    drawCircle(
                        color = color.copy(alpha = 1.0f),
                        radius = r,
                        center = Offset(cx, cy),
                        style = Stroke(glowW),
                    )
                }
                else -> {
                    // Quarters go through this path too. A fraction near 0.5 makes the terminator
                    // ellipse nearly zero width, which yields a half disc.
                    drawMoonCrescent(
                        cx = cx, cy = cy, r = r,
                        color = color,
                        rightIlluminated = waxing,
                        fraction = ellipseFracRaw,
                    )
                }
            }
        } else {
            // Without an age, each phase gets a fixed fraction of 0.25 or 0.75, or a straight
            // half.
            when (phase) {
                MoonPhaseCalculator.MoonPhase.NEW_MOON -> {
                    drawCircle(
                        color = color.copy(alpha = 0.25f),
                        radius = r,
                        center = Offset(cx, cy),
                        style = Fill,
                    )
                }
                MoonPhaseCalculator.MoonPhase.FULL_MOON -> {
                    drawCircle(
                        color = color.copy(alpha = 0.9f),
                        radius = r,
                        center = Offset(cx, cy),
                        style = Fill,
                    )
                    drawCircle(
                        color = color.copy(alpha = 1.0f),
                        radius = r,
                        center = Offset(cx, cy),
                        style = Stroke(glowW),
                    )
                }
                MoonPhaseCalculator.MoonPhase.WAXING_CRESCENT -> {
                    drawMoonCrescent(cx, cy, r, color, rightIlluminated = true, fraction = 0.25f)
                }
                MoonPhaseCalculator.MoonPhase.FIRST_QUARTER -> {
                    drawMoonHalf(cx, cy, r, color, rightIlluminated = true)
                }
                MoonPhaseCalculator.MoonPhase.WAXING_GIBBOUS -> {
                    drawMoonCrescent(cx, cy, r, color, rightIlluminated = true, fraction = 0.75f)
                }
                MoonPhaseCalculator.MoonPhase.WANING_GIBBOUS -> {
                    drawMoonCrescent(cx, cy, r, color, rightIlluminated = false, fraction = 0.75f)
                }
                MoonPhaseCalculator.MoonPhase.LAST_QUARTER -> {
                    drawMoonHalf(cx, cy, r, color, rightIlluminated = false)
                }
                MoonPhaseCalculator.MoonPhase.WANING_CRESCENT -> {
                    drawMoonCrescent(cx, cy, r, color, rightIlluminated = false, fraction = 0.25f)
                }
                else -> {}
            }
        }
    }
}

/**
 * Builds a half-disc path from the top point. With y pointing down, a sweep of +180° from −90°
 * passes through the right side to the bottom, while −180° passes through the left. The closing
 * line runs back along the vertical diameter. The path is filled at 0.85 alpha and then outlined
 * at full alpha.
 */
private fun DrawScope.drawMoonHalf(
    cx: Float, cy: Float, r: Float, color: Color, rightIlluminated: Boolean,
) {
    // The arcs are inscribed in this square of side 2r around the centre.
    val rect = Rect(cx - r, cy - r, cx + r, cy + r)
    val path = Path().apply {
        if (rightIlluminated) {
            moveTo(cx, cy - r)
            arcTo(rect, -90f, 180f, false)
            lineTo(cx, cy - r)
        } else {
            moveTo(cx, cy - r)
            arcTo(rect, -90f, -180f, false)
            lineTo(cx, cy - r)
        }
        close()
    }
    drawPath(
        path = path,
        color = color.copy(alpha = 0.85f),
        style = Fill,
    )
    drawPath(
        path = path,
        color = color.copy(alpha = 1.0f),
        style = Stroke(1.dp.toPx()),
    )
}

/**
 * Builds the lit region from a semicircle and half of a terminator ellipse with the same vertical
 * radius. When fraction is below 0.5, the ellipse arc bows toward the lit side and leaves a
 * crescent. Otherwise it bows toward the dark side and adds area, which gives a gibbous shape.
 */
private fun DrawScope.drawMoonCrescent(
    cx: Float, cy: Float, r: Float, color: Color,
    rightIlluminated: Boolean, fraction: Float,
) {
    // The clamp keeps the shape from fully vanishing or closing. At 0.02, rx = r·|cos(0.0628)| ≈
    // 0.998r, leaving a thin sliver.
    val clamped = fraction.coerceIn(0.02f, 0.98f)
    // The terminator half-width is r·|cos(fπ)|: 0.707r at f = 0.25, 0 at 0.5, and 0.707r again at
    // 0.75.
    val ellipseRx = r * kotlin.math.abs(cos(clamped * PI)).toFloat()
    val useHugeArc = clamped < 0.5f

    val rect = Rect(cx - r, cy - r, cx + r, cy + r)
    val ellipseRect = Rect(cx - ellipseRx, cy - r, cx + ellipseRx, cy + r)

    val path = Path().apply {
        moveTo(cx, cy - r)
        if (rightIlluminated) {
            // Starts at the bottom after the right semicircle. A sweep of −180° from 90° returns
            // to the top through the ellipse's right side, which gives a crescent; +180° returns
            // through the left side, which gives a gibbous shape.
            arcTo(rect, -90f, 180f, false) // right half circle
            arcTo(ellipseRect, 90f, if (useHugeArc) -180f else 180f, false)
        } else {
            // This mirrors the right-lit case: the left semicircle ends at the bottom, and the
            // ellipse sweep signs are swapped.
            arcTo(rect, -90f, -180f, false) // left half circle
            arcTo(ellipseRect, 90f, if (useHugeArc) 180f else -180f, false)
        }
        close()
    }
    drawPath(
        path = path,
        color = color.copy(alpha = 0.85f),
        style = Fill,
    )
    drawPath(
        path = path,
        color = color.copy(alpha = 1.0f),
        style = Stroke(1.dp.toPx()),
    )
}

/**
 * Lays out the phase legend in two rows, the first four enum entries and then the rest, in
 * declaration order. Each item is bronze and drawn without an age, so the icons use the fixed enum
 * shapes.
 */
@Composable
fun MoonPhaseLegend(colors: InkWashColors) {
    val phases = MoonPhaseCalculator.MoonPhase.entries

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // First row: the first four phases
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top
        ) {
            phases.take(4).forEach { phase ->
                LegendItem(
                    phase = phase,
                    color = colors.bronze
                )
            }
        }
        
        Spacer(modifier = Modifier.height(6.dp))
        
        // Second row: the remaining phases
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top
        ) {
            phases.drop(4).forEach { phase ->
                LegendItem(
                    phase = phase,
                    color = colors.bronze
                )
            }
        }
    }
}

/**
 * One legend item: a 16 dp icon and the phase name, with the text at 0.8 alpha so the icon stands
 * out.
 */
@Composable
private fun LegendItem(phase: MoonPhaseCalculator.MoonPhase, color: Color) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        MoonIcon(phase = phase, size = 16.dp, color = color)
        Text(
            text = phase.displayName,
            color = color.copy(alpha = 0.8f),
            style = MaterialTheme.typography.labelSmall.copy(
                fontFamily = inkKaiFamily
            )
        )
    }
}

// Moon-cycle progress bar: lunar day labels, the animated track with its accent dot,
// and the phase names below it.
@Composable
internal fun MoonCycleProgressBar(
    moonAge: Double,
    accentColor: Color,
    trackColor: Color
) {
    // The age is divided by the synodic month and clamped to 0..1; an age of 7.38 gives about
    // 0.25. The Float constant is widened to Double for the division.
    val progress = ((moonAge / 29.530588f).toFloat()).coerceIn(0f, 1f)
    // The flag is false on first composition and set true by the effect, so the bar animates from
    // 0 up to the real progress when first shown.
    var progressStarted by remember { mutableStateOf(false) }

    // Keyed on Unit, so this runs once per entry into composition; later age changes animate from
    // the current value instead.
    LaunchedEffect(Unit) {
        progressStarted = true
    }
    val animatedProgress by animateFloatAsState(
        targetValue = if (progressStarted) progress else 0f,
        animationSpec = tween(900, 0, EaseOutCubic),
        label = "moonCycleProgressIn"
    )

    // The eight labels are spaced at index/8 of the width, so "望" at index 4 lines up with
    // progress 0.5.
    val phaseNames = listOf("朔", "蛾眉", "上弦", "盈凸", "望", "亏凸", "下弦", "残月")
    // The "十五" marker sits at day 14.5 of the synodic month.
    val lunarMarks = listOf("初一" to 0f, "十五" to 14.5f / 29.530588f, "三十" to 1f)
    // The dot canvas is twice this size, 12 dp, and the offset maths below subtracts one
    // indicatorSize to centre it.
    val indicatorSize = 6.dp

    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top) {
        // A custom layout measures each label with minimum constraints removed, centres it on its
        // mark's x, clamps it inside the bar, and centres it vertically. For a 300 px width and a
        // 40 px label, "十五" at 0.491 lands at 147 − 20 = 127 px, "初一" clamps to 0 and "三十" clamps
        // to 260.
        Layout(
            modifier = Modifier.fillMaxWidth().height(16.dp),
            content = {
                lunarMarks.forEach { (label, _) ->
                    Text(
                        label,
                        color = trackColor.copy(0.5f),
                        style = MaterialTheme.typography.labelSmall.copy(fontFamily = inkKaiFamily)
                    )
                }
            },
            measurePolicy = { measurables, constraints ->
                val placeables = measurables.map { it.measure(constraints.copy(minWidth = 0, minHeight = 0)) }
                layout(constraints.maxWidth, constraints.maxHeight) {
                    val positions = lunarMarks.mapIndexed { index, (_, markProgress) ->
                        val markerX = constraints.maxWidth * markProgress
                        val labelX = (markerX - placeables[index].width / 2f).roundToInt()
                            .coerceIn(0, constraints.maxWidth - placeables[index].width)
                        labelX
                    }
                    placeables.forEachIndexed { index, placeable ->
                        placeable.place(positions[index], ((constraints.maxHeight - placeable.height) / 2f).roundToInt())
                    }
                }
            }
        )
        // Three layers share this 18 dp box: mark dots, the track, and the moving indicator.
        BoxWithConstraints(Modifier.fillMaxWidth().height(18.dp)) {
            // Centres the 12 dp dot on the progress point and keeps it inside the bar. At 300 dp
            // width and progress 0.25 the offset is 75 − 6 = 69 dp; at progress 0 it is −6, which
            // clamps to 0.
            val dotOffset = (maxWidth * animatedProgress - indicatorSize).coerceIn(0.dp, (maxWidth - indicatorSize * 2).coerceAtLeast(0.dp))
            Canvas(
                modifier = Modifier.matchParentSize(),
                onDraw = {
                    lunarMarks.forEach { (_, markerProgress) ->
                        val markerX = size.width * markerProgress
                        // Small dots mark the same three positions as the day labels above.
                        drawCircle(trackColor.copy(0.38f), radius = 2.2.dp.toPx(), center = Offset(markerX, size.height / 2f))
                    }
                }
            )
            // A 4 dp track: a faint full-width background, then a filled segment whose width is
            // progress times the width. The 99 dp corner radius fully rounds both ends.
            Canvas(
                Modifier.fillMaxWidth().height(4.dp).align(Alignment.Center),
                onDraw = {
                    drawRoundRect(trackColor.copy(0.18f), cornerRadius = CornerRadius(99.dp.toPx()))
                    val w = size.width * animatedProgress
                    drawRoundRect(Brush.horizontalGradient(listOf(accentColor.copy(0.46f), accentColor)), size = Size(w, size.height), cornerRadius = CornerRadius(99.dp.toPx()))
                }
            )
            // The indicator is drawn as three concentric circles: a faint halo, the accent body
            // and a small white highlight.
            Canvas(
                Modifier.size(indicatorSize * 2).offset(x = dotOffset).align(Alignment.CenterStart),
                onDraw = {
                    drawCircle(accentColor.copy(0.16f), radius = 5.dp.toPx())
                    drawCircle(accentColor, radius = 2.6.dp.toPx())
                    drawCircle(Color.White.copy(0.62f), radius = 1.dp.toPx())
                }
            )
        }
        Spacer(Modifier.height(4.dp))
        // Each 32 dp label is centred at index/8 and clamped to the row. At 320 dp, "望" starts at
        // 160 − 16 = 144 dp, while index 0 would be −16 dp and clamps to 0.
        BoxWithConstraints(Modifier.fillMaxWidth().height(14.dp)) {
            val labelWidth = 32.dp
            phaseNames.forEachIndexed { index, phaseName ->
                val rawX = maxWidth * (index / 8f) - labelWidth / 2
                val x = rawX.coerceIn(0.dp, maxWidth - labelWidth)
                Text(
                    phaseName, Modifier.offset(x = x).width(labelWidth),
                    color = accentColor.copy(0.70f), textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.labelSmall.copy(fontFamily = inkKaiFamily)
                )
            }
        }
    }
}

/**
 * Draws a 34 dp disc with its label below. The phase argument shifts the angles of ten faint dots,
 * and fraction controls how sharp a glowing ivory disc appears.
 */
@Composable
internal fun MoonPhaseGraphic(phase: Double, fraction: Double, label: String) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Canvas(Modifier.size(34.dp)) {
            // Both the centre and the radius come from the canvas size, so the graphic scales with
            // its modifier.
            val c = Offset(size.width / 2f, size.height / 2f)
            val radius = min(size.width, size.height) / 2f
            // Clipping to the oval keeps the gradient rectangle and the dots inside the circle.
            clipPath(Path().apply { addOval(Rect(c, radius)) }) {
                drawRect(Brush.radialGradient(listOf(Color(0xFF243542), Color(0xFF0C1016)), center = c, radius = radius), size = size)
                drawCircle(Color.White.copy(0.085f), radius = radius * 0.82f)
                // For the ten dots, the angle is i·0.72 plus the phase. x uses cos(a) and y uses
                // sin(1.13a), which gives an irregular scatter. Radii run from 0.035r to 0.071r,
                // cycling every four dots.
                for (i in 0 until 10) {
                    val a = i * 0.72f + phase.toFloat()
                    drawCircle(Color.White.copy(0.16f), radius = radius * (0.035f + (i % 4) * 0.012f), center = Offset(c.x + cos(a) * radius * 0.42f, c.y + sin(a * 1.13f) * radius * 0.38f))
                }
            }
            // The native Android canvas is used because Compose's drawCircle takes no blur mask. A
            // new Paint is created on every draw.
            drawContext.canvas.nativeCanvas.drawCircle(c.x, c.y, radius, Paint().apply {
                isAntiAlias = true; color = KKJadeGraySoft.Ivory.toArgb(); this.style = Paint.Style.FILL
                // Blur radius is radius·(1 − fraction) with a minimum of 1 px: fraction 0 blurs by
                // the full radius, and fraction 1 gives a nearly sharp edge.
                maskFilter = android.graphics.BlurMaskFilter((radius * (1f - fraction.toFloat())).coerceAtLeast(1f), android.graphics.BlurMaskFilter.Blur.NORMAL)
            })
            // A thin gold ring at 0.88r, drawn outside the clip so it sits over the blurred disc.
            drawCircle(KKJadeGraySoft.GoldLeaf.copy(0.24f), radius = radius * 0.88f, center = c, style = Stroke(0.8.dp.toPx()))
        }
        // The label text is drawn below the disc in the column.
        Text(label, color = KKJadeGraySoft.TextSecondary, style = MaterialTheme.typography.labelSmall.copy(fontFamily = inkKaiFamily))
    }
}
