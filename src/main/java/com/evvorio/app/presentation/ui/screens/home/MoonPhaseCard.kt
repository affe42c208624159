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
    val today by rememberTodayLocalDate()
    // The data is keyed on month and year, so it is rebuilt only when the month changes, not on
    // every new day.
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
        listOf(
            Triple(0.10f, 0.20f, 0.30f), Triple(0.22f, 0.75f, 0.20f),
            Triple(0.38f, 0.14f, 0.25f), Triple(0.80f, 0.24f, 0.30f),
            Triple(0.88f, 0.70f, 0.20f), Triple(0.70f, 0.86f, 0.18f),
            Triple(0.15f, 0.52f, 0.15f), Triple(0.93f, 0.45f, 0.22f),
            Triple(0.30f, 0.90f, 0.15f), Triple(0.60f, 0.10f, 0.20f),
        )
    }
    // Locale.CHINA fixes the decimal separator to a dot. One decimal place, so 14.76 becomes
    // "14.8".
    val ageText = String.format(Locale.CHINA, "%.1f", todayPhase.age)
    val cd = "今日月相：" + todayPhase.phase.displayName + "，月龄 " + ageText + " 天"

    // ===== 水墨呼吸光晕 =====
    // 月亮发光区微微明暗 + 图标极轻缩放；非激活状态下走静态分支，无任何时间依赖。
    val moonGlow: State<Float>
    val iconScale: State<Float>
    // 夜空动势：星点低频明暗 + 流星（非激活状态走静态分支）
    val starPhase: State<Float>
    val meteor: State<Float>
    // The inactive branch creates no infinite transition, so it requests no animation frames.
    if (isActive) {
        val inf = rememberInfiniteTransition(label = "moonIconBreath")
        // Scale and glow share duration, easing and Reverse mode, so the icon is largest when the
        // glow is brightest.
        iconScale = inf.animateFloat(
            0.94f, 1.06f,
            infiniteRepeatable(tween(2600, easing = FastOutSlowInEasing), RepeatMode.Reverse),
            label = "moonIconScale",
        )
        val glowState = inf.animateFloat(
            0.25f, 0.85f,
            infiniteRepeatable(tween(2600, easing = FastOutSlowInEasing), RepeatMode.Reverse),
            label = "moonGlow",
        )
        moonGlow = glowState
        // 星点明暗相位（一个完整周期）与流星进度
        val sky = rememberInfiniteTransition(label = "moonSkyMotion")
        // A linear 0..2π sweep with Restart lets sin wrap seamlessly each 3.8s cycle.
        starPhase = sky.animateFloat(
            0f, (Math.PI * 2).toFloat(),
            infiniteRepeatable(tween(3800, easing = LinearEasing), RepeatMode.Restart),
            label = "starPhase",
        )
        meteor = sky.animateFloat(
            0f, 1f,
            infiniteRepeatable(tween(10000, easing = LinearEasing), RepeatMode.Restart),
            label = "meteorProgress",
        )
    } else {
        iconScale = remember { mutableStateOf(1f) }
        // The static glow 0.55 and scale 1f are the midpoints of the animated ranges 0.25..0.85
        // and 0.94..1.06.
        moonGlow = remember { mutableStateOf(0.55f) }
        // Phase 0 still gives each star a fixed alpha from its index offset.
        starPhase = remember { mutableStateOf(0f) }
        // A value of 1f fails the p < 0.16 check, so no meteor is drawn while inactive.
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
                // The enclosing graphicsLayer reads the scale in its layer block, so each
                // animation frame updates only the layer, not layout or composition.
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
                val dot = 1.dp.toPx()
                val ph = starPhase.value
                starLayout.forEachIndexed { i, (fx, fy, base) ->
                    val tw = 0.55f + 0.45f * sin(ph + i * 1.31f)
                    // The alpha factor 0.55 + 0.45·sin ranges from 0.10 to 1.0. The i × 1.31
                    // offset keeps the stars from pulsing in step.
                    drawCircle(
                        color = Color.White.copy(alpha = base * tw),
                        radius = dot,
                        center = Offset(fx * size.width, fy * size.height),
                    )
                }
                // 流星：只在进度前 16% 掠过一条细淡线段，其余时间不绘制
                val p = meteor.value
                // The meteor is drawn only in the first 16% of the 10s cycle, about 1.6s. t
                // rescales that window to 0..1.
                if (p < 0.16f) {
                    val t = p / 0.16f
                    // sin(πt) is 0 at both ends and 1 at t = 0.5, so the meteor fades in and then
                    // out instead of popping.
                    val a = sin(Math.PI.toFloat() * t)
                    // The head travels from (0.80w, 0.10h) to (0.38w, 0.36h), and the tail trails
                    // up and to the right of it.
                    val sx = size.width * (0.80f - 0.42f * t)
                    val sy = size.height * (0.10f + 0.26f * t)
                    drawLine(
                        color = Color.White.copy(alpha = 0.45f * a),
                        start = Offset(sx + size.width * 0.13f, sy - size.height * 0.08f),
                        end = Offset(sx, sy),
                        strokeWidth = 1.2.dp.toPx(),
                        cap = StrokeCap.Round,
                    )
                    drawCircle(Color.White.copy(alpha = 0.7f * a), 1.4.dp.toPx(), Offset(sx, sy))
                }
            }
            Box(contentAlignment = Alignment.Center) {
                // 月亮发光圈：向外渐隐的暖金光晕，透明度随呼吸起伏
                Canvas(Modifier.size(160.dp)) {
                    // g ranges from 0.25 to 0.85, so the centre alpha 0.55 × g ranges from about
                    // 0.14 to 0.47.
                    val g = moonGlow.value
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
            dividerColor = colors.inkWash,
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
        // The density is captured during composition so the coroutine effect can convert dp to px.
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
            snapshotFlow { hScroll.value }.collect {
                if (!autoScrolling) userScrolled = true
            }
        }
        // 日历已布局（maxValue>0）、视口已量好且用户没拖动过时，将今天滚动到视口中心。
        LaunchedEffect(today.dayOfMonth, hScroll.maxValue, viewportPx) {
            // Both maxValue and viewportPx are 0 before the first layout; they are effect keys, so
            // the effect reruns once measurement fills them in.
            if (!userScrolled && hScroll.maxValue > 0 && viewportPx > 0) {
                // Each day advances the row by 36dp, taken as the cell plus its 4dp spacing. For
                // example, at density 3 that is 108px; day 15 in a 1080px viewport gives 14 × 108
                // − 540 + 54 = 1026, clamped to 0..maxValue.
                val stepPx = with(density) { 36.dp.toPx() }
                // 目标：让「今天格子中心」落在视口中心
                val target = ((today.dayOfMonth - 1) * stepPx - viewportPx / 2f + stepPx / 2f)
                    .toInt().coerceIn(0, hScroll.maxValue)
                // The flag stays set for the whole animation so the scroll collector does not
                // count these position changes as a user drag.
                autoScrolling = true
                try {
                    hScroll.animateScrollTo(target)
                } finally {
                    // In finally because a key change cancels the effect mid-animation; without it
                    // the flag would stay true and later drags would never be recorded.
                    autoScrolling = false
                }
            }
        }

        var selectedDay by remember { mutableStateOf<Int?>(null) }

        // onSizeChanged sits before horizontalScroll, so it reports the visible viewport width
        // rather than the full scrolled content width.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .onSizeChanged { viewportPx = it.width }
                .horizontalScroll(hScroll),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top,
        ) {
            monthPhases.entries.forEach { (day, info) ->
                val isToday = day == today.dayOfMonth
                MoonPhaseDayCell(
                    day = day,
                    phase = info.phase,
                    isToday = isToday,
                    accentColor = if (isToday) colors.cinnabar else colors.starGold,
                    onClick = { selectedDay = day },
                    moonAge = info.age,
                    isActive = isActive,
                )
            }
        }

        // 日期详情弹窗
        selectedDay?.let { day ->
            val info = monthPhases[day]
            // selectedDay survives a month change while monthPhases is rebuilt, so the lookup can
            // miss; in that case no dialog is shown.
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
