/*
 * Builds the birth-chart screen. It reads the saved profile once, fills any missing fields with
 * defaults, and computes a chart with BaziCalculator, first from the stored birth date and time
 * and again once TrueSolarTimeManager.resolve supplies a corrected date and time. A second effect
 * runs only for logged-in users and loads direction items on the IO dispatcher into a state list.
 * If calculation throws, the screen shows a prompt back to settings instead of the chart.
 * Otherwise it stacks a summary card, the pillars, an optional correction note and the detail
 * sections, and the private helpers below render from the BaziChart alone.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.Gson
import com.evvorio.app.calculation.BaziCalculator
import com.evvorio.app.data.CorrectedBirth
import com.evvorio.app.data.TokenManager
import com.evvorio.app.data.TrueSolarTimeManager
import com.evvorio.app.data.UserProfileManager
import com.evvorio.app.domain.model.BaziChart
import com.evvorio.app.domain.model.ShenShaMapItem
import com.evvorio.app.domain.model.enums.Element
import com.evvorio.app.domain.model.enums.Gender
import com.evvorio.app.domain.model.enums.Yinyang
import com.evvorio.app.domain.utils.nayinOf
import com.evvorio.app.presentation.ui.components.InkButtonSecondary
import com.evvorio.app.presentation.ui.components.InkCard
import com.evvorio.app.presentation.ui.components.InkCardVariant
import com.evvorio.app.presentation.ui.components.TrueSolarTimeNote
import com.evvorio.app.presentation.ui.screens.bazi.DayMasterCard
import com.evvorio.app.presentation.ui.screens.bazi.DayunSection
import com.evvorio.app.presentation.ui.screens.bazi.FiveElementsCard
import com.evvorio.app.presentation.ui.screens.bazi.ShenShaDirectionChart
import com.evvorio.app.presentation.ui.screens.bazi.TenGodsCard
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import java.time.LocalDate
import java.time.LocalTime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 命盘可视化页面
 * 从本地存储读取个人信息，实时计算八字命盘并展示
 *
 * @param onNavigateBack 返回按钮回调
 */
@Composable
fun BaziChartScreen(
    onNavigateBack: () -> Unit = {}
) {
    val context = LocalContext.current
    val colors = InkWashTheme.colors
    val dimensions = InkWashTheme.dimensions
    val scrollState = rememberScrollState()

    // 从本地存储读取用户资料
    val userProfile = remember { UserProfileManager.loadProfile(context) }

    // 解析出生信息（默认值：30 年前的今天 12:00，男）
    val birthDate = remember {
        // A missing birth date becomes today's date minus 30 years, so an empty profile still
        // yields a chart.
        userProfile?.birthDate ?: LocalDate.now().minusYears(30)
    }
    val birthTime = remember {
        userProfile?.birthTime ?: LocalTime.of(12, 0)
    }
    val gender = remember {
        userProfile?.genderType ?: Gender.MALE
    }

    // 真太阳时校正地点：仅在省市已确认时使用
    val correctionLocation = remember {
        // Stays null unless the profile flags its location as confirmed; a null location is still
        // passed to resolve below.
        userProfile
            ?.takeIf { it.locationConfirmed }
            ?.let { TrueSolarTimeManager.normalizeLocation(it.province, it.city) }
    }
    // One calculator instance is kept for the screen's lifetime instead of being created on every
    // recomposition.
    val baziCalculator = remember { BaziCalculator() }
    // Starts as null, so the first chart is computed from the raw birth date and time. The effect
    // below then replaces this value, which forces a second calculation.
    var correctedBirth by remember { mutableStateOf<CorrectedBirth?>(null) }

    // 实时计算命盘（纳入真太阳时校正后的日期与小时）
    val baziChart = remember(birthDate, birthTime, gender, correctedBirth) {
        // Any exception from calculate becomes null, which switches the whole body to the
        // "complete your birth info" prompt instead of crashing.
        runCatching {
            baziCalculator.calculate(
                correctedBirth?.date ?: birthDate,
                correctedBirth?.time ?: birthTime,
                gender,
            )
        }.getOrNull()
    }

    // Because the keys are remembered values that never change while the screen is shown, this
    // resolve call effectively runs once per entry into composition.
    LaunchedEffect(birthDate, birthTime, gender, correctionLocation) {
        correctedBirth = TrueSolarTimeManager.resolve(
            context = context,
            birthDate = birthDate,
            birthTime = birthTime,
            gender = gender,
            location = correctionLocation,
        )
    }

    // 大运联动
    var selectedDayunIndex by remember { mutableIntStateOf(0) }

    // 神煞 + 贵神方位（仅登录后加载）
    val shenShaMapState = remember { mutableStateOf<List<ShenShaMapItem>>(emptyList()) }
    // Delegated read of the state held above; the state object itself, not this value, is what
    // gets passed to fetchShenSha.
    val shenShaMapItems by shenShaMapState
    val gson = remember { Gson() }

    LaunchedEffect(birthDate, birthTime, gender, correctionLocation) {
        // Logged-out users skip the request entirely, so the list stays empty and the direction
        // chart is never shown.
        if (!TokenManager.isLoggedIn(context)) return@LaunchedEffect
        // The fetch is moved off the main thread. It shares the same keys as the correction
        // effect, but it does not wait for that effect's result.
        withContext(Dispatchers.IO) {
            fetchShenSha(correctionLocation, birthDate, birthTime, gender, gson, shenShaMapState)
        }
    }

    // Both the top bar and the scaffold use a transparent container, so whatever is drawn behind
    // this screen shows through.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { BaziChartTitle(colors)() },
                navigationIcon = { BaziChartTopBarAction(onNavigateBack, colors)() },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = androidx.compose.ui.graphics.Color.Transparent,
                ),
            )
        },
        containerColor = androidx.compose.ui.graphics.Color.Transparent,
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .verticalScroll(scrollState)
                .padding(horizontal = dimensions.screenPadding),
        ) {
            // 命盘不可用：引导完善信息
            if (baziChart == null) {
                // Pushes the fallback prompt down from the top bar in the empty state.
                Spacer(Modifier.height(80.dp))
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(
                        text = "请先完善出生信息",
                        color = colors.paperWeathered,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    Spacer(Modifier.height(16.dp))
                    InkButtonSecondary(
                        text = "返回设置",
                        onClick = onNavigateBack,
                    )
                }
                // Leaves the Column's content lambda early, so none of the chart sections below
                // are composed while baziChart is null.
                return@Column
            }

            // ── 顶部命局摘要卡片 ───────────────────────────
            BaziChartSummaryCard(baziChart = baziChart)

            Spacer(Modifier.height(20.dp))

            // ── 八字命盘 ──────────────────────────
            InkCard(
                modifier = Modifier.fillMaxWidth(),
                variant = InkCardVariant.Outlined,
            ) {
                // The four full pillars are drawn inside an outlined card; the summary card above
                // shows only compact two-character versions.
                PillarsRow(chart = baziChart)
            }

            // 真太阳时说明（仅有校正结果时在命盘下方展示）
            correctedBirth?.let { corrected ->
                Spacer(Modifier.height(8.dp))
                // Shown only after resolve has returned a non-null result; during the first
                // composition correctedBirth is still null, so the note is absent.
                TrueSolarTimeNote(corrected.info)
            }

            Spacer(Modifier.height(16.dp))

            // ── 日主卡片 ────────────────────────────
            DayMasterCard(dayMaster = baziChart.dayMaster)

            Spacer(Modifier.height(16.dp))

            // ── 大运展示卡片 ────────────────────────────
            baziChart.dayunData?.let { dayunData ->
                DayunSection(
                    dayunData = dayunData,
                    selectedIndex = selectedDayunIndex,
                    onDayunSelected = { selectedDayunIndex = it },
                    birthYear = birthDate.year,
                )
                // Sits inside the let, so no extra gap is left when there are no luck periods.
                Spacer(Modifier.height(16.dp))
            }

            // ── 五行力量 ──────────────────────────
            FiveElementsCard(fiveElements = baziChart.fiveElements)

            Spacer(Modifier.height(16.dp))

            // ── 十神分布可视化 ──────────────────────────
            TenGodsCard(tenGods = baziChart.tenGods)

            Spacer(Modifier.height(16.dp))

            // ── 神煞方位图 ──────────────────
            if (shenShaMapItems.isNotEmpty()) {
                // Drawn only once the fetch has produced at least one item, which also means the
                // user is logged in.
                ShenShaDirectionChart(items = shenShaMapItems)
                Spacer(Modifier.height(16.dp))
            }

            // Extra bottom margin, so the last card can scroll clear of the screen edge.
            Spacer(Modifier.height(24.dp))
        }
    }
}

/**
 * 命局摘要卡片：突出日主、四柱、当前大运，用水墨风格呈现
 */
@Composable
private fun BaziChartSummaryCard(baziChart: BaziChart) {
    val colors = InkWashTheme.colors
    val dayMaster = baziChart.dayMaster

    // 日主五行颜色
    val elementColor = when (dayMaster.element) {
        Element.WOOD -> colors.elementWood
        Element.FIRE -> colors.elementFire
        Element.EARTH -> colors.elementEarth
        Element.METAL -> colors.elementMetal
        Element.WATER -> colors.elementWater
    }

    // 阴阳标注
    val yinyangLabel = if (dayMaster.yinyang == Yinyang.YANG) "阳" else "阴"

    // 日柱纳音
    val dayNayin = nayinOf(
        baziChart.dayPillar.stem.type,
        baziChart.dayPillar.branch.type,
    )

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(colors.inkMedium, RoundedCornerShape(2.dp))
            .border(1.dp, colors.inkWash.copy(alpha = 0.35f), RoundedCornerShape(2.dp))
            .padding(16.dp),
    ) {
        // 日主大字
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Element name followed by the day master's own character, drawn large in the element
            // colour.
            Text(
                text = "${dayMaster.element.chinese}${dayMaster.chinese}",
                color = elementColor,
                fontWeight = FontWeight.Bold,
                letterSpacing = 2.sp,
                style = MaterialTheme.typography.headlineMedium,
            )
            // 阴阳徽章
            Text(
                text = "$yinyangLabel${dayMaster.element.chinese}",
                modifier = Modifier
                    .background(elementColor.copy(alpha = 0.1f), RoundedCornerShape(9.dp))
                    .border(1.dp, elementColor.copy(alpha = 0.3f), RoundedCornerShape(9.dp))
                    .padding(horizontal = 8.dp, vertical = 2.dp),
                color = elementColor,
                style = MaterialTheme.typography.bodySmall,
            )
            // 纳音
            if (dayNayin.isNotEmpty()) {
                Text(
                    text = dayNayin,
                    modifier = Modifier
                        .background(colors.bronze.copy(alpha = 0.1f), RoundedCornerShape(9.dp))
                        .border(1.dp, colors.bronze.copy(alpha = 0.3f), RoundedCornerShape(9.dp))
                        .padding(horizontal = 8.dp, vertical = 2.dp),
                    color = colors.bronze,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }

        Spacer(Modifier.height(14.dp))

        // 四柱横向排列
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(colors.inkLight.copy(alpha = 0.4f), RoundedCornerShape(2.dp)),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // Each of the four cells takes weight 1f, so each one gets a quarter of the row's
            // width; only the day pillar passes isDay = true for the highlight.
            ChartPillarMini("年柱", baziChart.yearPillar.stem.chinese + baziChart.yearPillar.branch.chinese, false, Modifier.weight(1f))
            ChartPillarMini("月柱", baziChart.monthPillar.stem.chinese + baziChart.monthPillar.branch.chinese, false, Modifier.weight(1f))
            ChartPillarMini("日柱", baziChart.dayPillar.stem.chinese + baziChart.dayPillar.branch.chinese, true, Modifier.weight(1f))
            ChartPillarMini("时柱", baziChart.hourPillar.stem.chinese + baziChart.hourPillar.branch.chinese, false, Modifier.weight(1f))
        }

        // 当前大运标注
        baziChart.dayunData?.let { dayunData ->
            val currentDayun = dayunData.dayuns.getOrNull(dayunData.dayunIndex)
            // getOrNull returns null when dayunIndex is outside the list, and in that case the
            // current-period row is omitted rather than throwing.
            if (currentDayun != null) {
                Spacer(Modifier.height(12.dp))
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = "当前大运",
                        color = colors.paperWeathered,
                        style = MaterialTheme.typography.labelSmall,
                    )
                    Text(
                        text = currentDayun.name,
                        color = colors.paperNew,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    // Age range rendered as start and end ages joined by a hyphen, for example
                    // startAge 8 and endAge 17 give "8-17岁".
                    Text(
                        text = "${currentDayun.startAge}-${currentDayun.endAge}岁",
                        modifier = Modifier
                            .background(colors.info.copy(alpha = 0.1f), RoundedCornerShape(9.dp))
                            .padding(horizontal = 6.dp, vertical = 1.dp),
                        color = colors.info,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }
    }
}

/** 四柱小卡片（命局摘要中使用） */
@Composable
private fun ChartPillarMini(
    name: String,
    value: String,
    isDay: Boolean,
    modifier: Modifier = Modifier,
) {
    val colors = InkWashTheme.colors
    // The tint is chained only for the day pillar and comes before the padding, so it fills the
    // whole cell, including the 9dp vertical padding.
    Column(
        modifier = modifier
            .then(if (isDay) Modifier.background(colors.cinnabar.copy(alpha = 0.06f)) else Modifier)
            .padding(vertical = 9.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = name,
            color = colors.paperWeathered,
            letterSpacing = 1.sp,
            style = MaterialTheme.typography.labelSmall,
        )
        Spacer(Modifier.height(2.dp))
        // The day pillar text switches to cinnabar to match its tinted background; the other three
        // cells use paperNew.
        Text(
            text = value,
            color = if (isDay) colors.cinnabar else colors.paperNew,
            fontWeight = FontWeight.Bold,
            letterSpacing = 1.sp,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}
