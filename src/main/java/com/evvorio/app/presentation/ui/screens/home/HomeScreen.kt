/*
 * Renders the home tab as one vertically scrolling column of cards inside a Box, which also floats
 * a section navigation rail and, while active, a first-run fortune guide overlay. All screen state
 * is remembered Compose state: a profile-setup flag recomputed on the IO dispatcher whenever the
 * lifecycle resumes, the fortune guide step, the fortune card's window bounds, and the measured
 * offsets of the four section headers. Headers report their content offsets through
 * onGloballyPositioned. A derived state turns the current scroll position into the active section
 * index, and rail taps animate the shared ScrollState to the chosen header. Navigation itself is
 * handed entirely to the callbacks passed in.
 */
package com.evvorio.app.presentation.ui.screens.home

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.evvorio.app.data.OnboardingManager
import com.evvorio.app.presentation.ui.components.InkCardOutlined
import com.evvorio.app.presentation.ui.components.InkDivider
import com.evvorio.app.presentation.ui.components.InkDividerStyle
import com.evvorio.app.presentation.ui.components.InkSectionHeader
import com.evvorio.app.presentation.ui.components.InkSectionRail
import com.evvorio.app.presentation.ui.components.Trigram
import com.evvorio.app.presentation.ui.components.TrigramDecoration
import com.evvorio.app.presentation.ui.navigation.TabReselectBus
import com.evvorio.app.presentation.ui.theme.InkIcons
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import com.evvorio.app.presentation.ui.theme.inkKaiFamily
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.roundToInt

/**
 * Idle time after scrolling stops before the rail hides. A new scroll within this window cancels
 * the pending hide, because the collector uses collectLatest.
 */
private const val RAIL_IDLE_HIDE_MS = 1_500L

/** 主页章节导航节目录——与各 section header 一一对应（顺序即导航顺序）。 */
private val HomeSectionLabels = listOf("今日运程", "奇门时局", "天象观测", "功能入口")
/**
 * Apart from unreadCount, every parameter is a navigation callback forwarded to a card. Callbacks
 * with a default are no-ops, so a caller that omits one still gets a tappable entry that does
 * nothing.
 */
@Composable
fun HomeScreen(
    onNavigateToBazi: () -> Unit,
    onNavigateToQimen: () -> Unit,
    onNavigateToLiuren: () -> Unit,
    onNavigateToFortune: () -> Unit,
    onNavigateToProfile: () -> Unit,
    onNavigateToLogin: () -> Unit = {},
    onNavigateToZeri: () -> Unit = {},
    onNavigateToHehun: () -> Unit = {},
    onNavigateToCheckin: () -> Unit = {},
    onNavigateToKarma: () -> Unit = {},
    onNavigateToStoryFortune: () -> Unit = {},
    onNavigateToQuestionFortune: () -> Unit = {},
    onNavigateToAsterism: () -> Unit = {},
    onNavigateToMoonPhase: () -> Unit = {},
    onNavigateToMoonPersonality: () -> Unit = {},
    onNavigateToMessage: () -> Unit = {},
    unreadCount: Int = 0
) {
    val context = LocalContext.current
    val scrollState = rememberScrollState()
    val colors = InkWashTheme.colors
    val dimensions = InkWashTheme.dimensions

    val scope = rememberCoroutineScope()

    // 是否需要命盘资料完善入口：在 IO 线程计算，每次回到前台（ON_RESUME）重新判定。
    var profileRefreshKey by remember { mutableIntStateOf(0) }
    var needsProfileSetup by remember { mutableStateOf(false) }
    // Keyed on profileRefreshKey, so each increment cancels any running check and starts a fresh
    // one. The first composition runs it once with key 0.
    LaunchedEffect(profileRefreshKey) {
        needsProfileSetup = withContext(Dispatchers.IO) {
            profileSetupNeeded(context)
        }
    }
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the lifecycle owner, so the observer is re-registered if the owner changes and is
    // removed on dispose rather than outliving the screen.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                // LifecycleRegistry replays events up to the current state when an observer is
                // added. On an already resumed screen this fires right after registration and
                // triggers a second check.
                profileRefreshKey++
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // 底栏二次点击主页 → 回顶
    LaunchedEffect(Unit) { TabReselectBus.events.collect { scrollState.animateScrollTo(0) } }

    // 蒙层引导状态
    var showGuide by remember { mutableStateOf(OnboardingManager.shouldShowFortuneGuide(context)) }
    // Computed once when the state is first remembered. If the envelope was already opened today,
    // the guide skips straight to VIEW_SCORE.
    var guideStep by remember {
        mutableStateOf(
            if (isFortuneEnvelopeOpenedToday(context)) FortuneGuideStep.VIEW_SCORE else FortuneGuideStep.OPEN_ENVELOPE
        )
    }
    // Set to true by the OPEN_ENVELOPE guide step and passed to TodayFortuneCard. It stays true
    // until the VIEW_SCORE step is advanced, since onForceOpenConsumed does nothing.
    var forceOpenEnvelope by remember { mutableStateOf(false) }
    // Window-coordinate bounds of the fortune card for the guide overlay. They stay Rect.Zero
    // until the card is first laid out.
    var cardBounds by remember { mutableStateOf(Rect.Zero) }

    // 引导显示时先回到顶部
    LaunchedEffect(showGuide) { if (showGuide) scrollState.animateScrollTo(0) }

    // ── 章节导航 ──
    // 各章节 header 在滚动内容中的偏移；尚未测量的章节为 Int.MAX_VALUE。
    val density = LocalDensity.current
    // Window y of the outer Box. Section anchors subtract it so their offsets are measured from
    // the top of the visible viewport.
    var viewportTop by remember { mutableStateOf(0f) }
    // One slot per entry of HomeSectionLabels, in the same order. Slot 0 starts at 0 so the first
    // section counts as active before any measurement. Int.MAX_VALUE can never fall under the
    // probe line, so unmeasured sections are never chosen.
    val sectionOffsets = remember { mutableStateListOf(0, Int.MAX_VALUE, Int.MAX_VALUE, Int.MAX_VALUE) }
    // 高亮参考线：header 顶越过视口顶部 120dp 处即视为进入该章节；跳转时 header 上方留 12dp。
    val activeProbePx = remember(density) { with(density) { 120.dp.toPx().roundToInt() } }
    val jumpMarginPx = remember(density) { with(density) { 12.dp.toPx().roundToInt() } }
    // Picks the last header whose offset is at or above scroll + 120dp. Example: offsets [0, 900,
    // 2000, 3100], scroll 800 and probe 120px give a threshold of 920, so the result is index 1.
    // coerceAtLeast turns the -1 from "none qualifies" into 0. derivedStateOf only notifies
    // readers when the index actually changes.
    val activeSection by remember(activeProbePx) {
        derivedStateOf { sectionOffsets.indexOfLast { it <= scrollState.value + activeProbePx }.coerceAtLeast(0) }
    }
    var railVisible by remember { mutableStateOf(false) }
    // 滚动时显示导航轨，停止滚动一段时间后隐藏
    LaunchedEffect(Unit) {
        // When scrolling starts, collectLatest cancels the pending delay below, so the rail
        // remains visible during back-to-back scrolls.
        snapshotFlow { scrollState.isScrollInProgress }.collectLatest { scrolling ->
            if (scrolling) {
                railVisible = true
            } else {
                delay(RAIL_IDLE_HIDE_MS)
                // Reached only after a full uninterrupted idle period.
                railVisible = false
            }
        }
    }
    // 记录第 index 个章节 header 相对滚动内容顶部的位置
    val sectionAnchor: (Int) -> Modifier = { index ->
        Modifier.onGloballyPositioned { coords ->
            sectionOffsets[index] = (coords.positionInWindow().y - viewportTop).roundToInt() + scrollState.value
        }
    }

    // Sections record their header's content offset as window y − viewportTop + current scroll.
    // Example: a header at window y 500, viewportTop 100 and scroll 300 gives 700, which stays
    // valid at any later scroll position.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.inkHeavy)
            .onGloballyPositioned { viewportTop = it.positionInWindow().y },
        contentAlignment = Alignment.TopStart
    ) {
    // The padding comes after verticalScroll, so it pads the scrolled content rather than the
    // viewport.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(scrollState)
            .padding(horizontal = dimensions.screenPadding, vertical = 0.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        // 1. Header
        HomeHeader(
            onNavigateToMessage = onNavigateToMessage,
            unreadCount = unreadCount
        )

        Spacer(modifier = Modifier.height(16.dp))

        // 朱砂点花分隔
        InkDivider(style = InkDividerStyle.SealDivider)
        Spacer(modifier = Modifier.height(16.dp))

        // 2. 命盘未完善提示（资料齐备则整段不渲染）
        if (needsProfileSetup) {
            // Inserting or removing this card shifts every later section. Their anchors re-measure
            // on the next layout, so sectionOffsets follows along.
            ProfileSetupCard(onClick = onNavigateToProfile)
            Spacer(modifier = Modifier.height(16.dp))
        }

        // 3. 今日运程
        InkSectionHeader("今日运程", modifier = sectionAnchor(0))
        Spacer(modifier = Modifier.height(12.dp))
        // bazi is passed as null here. The modifier keeps cardBounds updated for the overlay.
        // onEnvelopeOpened advances the guide only while the guide is showing, so an ordinary
        // opening changes no guide state.
        TodayFortuneCard(
            onClick = onNavigateToFortune,
            modifier = Modifier.onGloballyPositioned { coords ->
                val position = coords.positionInWindow()
                // Left/top come from the window position, and right/bottom add the measured pixel
                // size. This gives the same window space the overlay draws in.
                cardBounds = Rect(
                    position.x,
                    position.y,
                    position.x + coords.size.width,
                    position.y + coords.size.height
                )
            },
            forceOpenEnvelope = forceOpenEnvelope,
            // 引导期间开信封后进入下一步
            onEnvelopeOpened = {
                if (showGuide) guideStep = FortuneGuideStep.VIEW_SCORE
            },
            bazi = null,
            onForceOpenConsumed = {},
            onNavigateToLogin = onNavigateToLogin,
            onNavigateToProfile = onNavigateToProfile
        )

        Spacer(modifier = Modifier.height(12.dp))

        // 阴爻分隔
        InkDivider(style = InkDividerStyle.YinYao)
        Spacer(modifier = Modifier.height(12.dp))

        // 4. 功德
        KarmaCard(onNavigateToKarma = onNavigateToKarma)

        Spacer(modifier = Modifier.height(12.dp))

        // 5. 故事运势 / 问事运势
        InkDivider(style = InkDividerStyle.YinYao)
        Spacer(modifier = Modifier.height(12.dp))
        QuestionFortuneCards(
            onNavigateToStoryFortune = onNavigateToStoryFortune,
            onNavigateToQuestionFortune = onNavigateToQuestionFortune
        )

        // sectionSpacing separates sections. Smaller fixed gaps separate the cards within a
        // section.
        Spacer(modifier = Modifier.height(dimensions.sectionSpacing))

        // 6. 奇门时局
        InkSectionHeader("奇门时局", color = colors.bronze, modifier = sectionAnchor(1))
        Spacer(modifier = Modifier.height(12.dp))
        QimenTimeCard(onNavigateToQimen = onNavigateToQimen)

        Spacer(modifier = Modifier.height(dimensions.sectionSpacing))

        // 7. 天象观测
        InkSectionHeader("天象观测", color = colors.info, modifier = sectionAnchor(2))
        Spacer(modifier = Modifier.height(12.dp))
        CelestialPager(
            onNavigateToAsterism = onNavigateToAsterism,
            onNavigateToMoonPhase = onNavigateToMoonPhase,
            onNavigateToProfile = onNavigateToProfile,
            onNavigateToMoonPersonality = onNavigateToMoonPersonality
        )

        Spacer(modifier = Modifier.height(dimensions.sectionSpacing))

        // 8. 功能入口
        InkSectionHeader("功能入口", modifier = sectionAnchor(3))
        Spacer(modifier = Modifier.height(12.dp))

        // 功能卡
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(IntrinsicSize.Min),
            horizontalArrangement = Arrangement.spacedBy(dimensions.cardGap),
            verticalAlignment = Alignment.Top
        ) {
            // Splits the row 3:2 with the right column. IntrinsicSize.Min fixes the row height, so
            // fillMaxHeight makes both sides equally tall.
            BaziFeatureCard(
                onClick = onNavigateToBazi,
                modifier = Modifier
                    .weight(3f)
                    .fillMaxHeight()
            )
            // Each of the two cards below has weight(1f), so they share this column's height
            // equally.
            Column(
                modifier = Modifier
                    .weight(2f)
                    .fillMaxHeight(),
                verticalArrangement = Arrangement.spacedBy(dimensions.cardGap),
                horizontalAlignment = Alignment.Start
            ) {
                FeatureEntryCard(
                    title = "六壬神课", subtitle = "三传四课 · 占问吉凶",
                    onClick = onNavigateToLiuren,
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f),
                    icon = { TianDiPanIcon(colors.info) }
                )
                FeatureEntryCard(
                    title = "择日开运", subtitle = "黄道吉日 · 择时而动",
                    onClick = onNavigateToZeri,
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f),
                    icon = { CalendarIcon(colors.elementFire) }
                )
            }
        }
        Spacer(modifier = Modifier.height(dimensions.cardGap))

        // Two equal-width cards. IntrinsicSize.Min with fillMaxHeight keeps them the same height
        // even when their text wraps differently.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(IntrinsicSize.Min),
            horizontalArrangement = Arrangement.spacedBy(dimensions.cardGap),
            verticalAlignment = Alignment.Top
        ) {
            FeatureEntryCard(
                title = "缘分合婚", subtitle = "八字互参 · 姻缘匹配",
                onClick = onNavigateToHehun,
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight(),
                icon = { HeartIcon(colors.success) }
            )
            FeatureEntryCard(
                title = "每日签到", subtitle = "积攒福分 · 抽取签文",
                onClick = onNavigateToCheckin,
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight(),
                icon = { BaGuaIcon(colors.bronze) }
            )
        }

        // 9. Footer
        Spacer(modifier = Modifier.height(dimensions.sectionSpacing))
        // The footer and the trailing 32dp spacer give the last section enough content below it to
        // scroll toward the probe line.
        HomeFooter()

        // 底部留出空间
        Spacer(modifier = Modifier.height(32.dp))
    }

    // 章节导航轨：悬浮右侧，点选跳转到对应章节
    InkSectionRail(
        labels = HomeSectionLabels,
        activeIndex = { activeSection },
        visible = { railVisible },
        onSelect = { index ->
            scope.launch {
                // Scrolls so the header sits 12dp below the viewport top, with the target clamped
                // at 0 for the first section. Example: offset 2000 with a 36px margin scrolls to
                // 1964. ScrollState caps targets at its maximum, so a section near the bottom just
                // scrolls to the end.
                scrollState.animateScrollTo((sectionOffsets[index] - jumpMarginPx).coerceAtLeast(0))
            }
        },
        modifier = Modifier.align(Alignment.CenterEnd),
        activeColors = HomeSectionAccents(),
    )

    // 首次蒙层引导
    if (showGuide) {
        // Drawn after the column and rail inside the Box, so it sits above both. onNextStep moves
        // OPEN_ENVELOPE → VIEW_SCORE only indirectly: it forces the envelope open, and the card's
        // onEnvelopeOpened callback then advances the step.
        FortuneGuideOverlay(
            guideStep, cardBounds,
            onNextStep = {
                when (guideStep) {
                    // Sets the step only indirectly. The step changes when TodayFortuneCard
                    // reports the envelope opened.
                    FortuneGuideStep.OPEN_ENVELOPE -> forceOpenEnvelope = true
                    FortuneGuideStep.VIEW_SCORE -> {
                        forceOpenEnvelope = false
                        // Clearing the flag here means the next recomposition no longer forces the
                        // envelope open.
                        guideStep = FortuneGuideStep.SEE_ADVICE
                    }
                    FortuneGuideStep.SEE_ADVICE -> {
                        showGuide = false
                        // Both finishing and dismissing record completion, so either way the guide
                        // is marked done for OnboardingManager.
                        OnboardingManager.completeFortuneGuide(context)
                    }
                    else -> {}
                }
            },
            onDismiss = {
                showGuide = false
                OnboardingManager.completeFortuneGuide(context)
            }
        )
    }
    }
}

/** 章节导航轨各区块主题色，按导航区块索引对应 HomeSectionLabels（今日/奇门/天象/功能）。 */
@Composable
private fun HomeSectionAccents(): List<Color> {
    // The order must match HomeSectionLabels and sectionOffsets, because the rail pairs colours
    // with sections by index.
    val colors = InkWashTheme.colors
    return listOf(
        colors.cinnabar,
        colors.bronze,
        colors.info,
        colors.cinnabar,
    )
}

/**
 * Rendered only when profileSetupNeeded reports true. The whole outlined card is the tap target
 * and calls onClick.
 */
@Composable
private fun ProfileSetupCard(onClick: () -> Unit) {
    val colors = InkWashTheme.colors

    InkCardOutlined(
        modifier = Modifier.fillMaxWidth(),
        onClick = onClick,
        borderColor = colors.bronzeMuted.copy(alpha = 0.25f)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // 卦象图标（圆角方框）
            Box(
                modifier = Modifier
                    .size(48.dp)
                    .border(0.5.dp, colors.bronzeMuted.copy(alpha = 0.2f), RoundedCornerShape(8.dp)),
                contentAlignment = Alignment.Center
            ) {
                // QIAN is drawn as a fixed decoration. It does not depend on any profile data.
                TrigramDecoration(
                    trigram = Trigram.QIAN,
                    lineWidth = 32.dp,
                    color = colors.cinnabar.copy(alpha = 0.7f)
                )
            }

            Spacer(modifier = Modifier.width(16.dp))

            // 文字
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = "设置命盘",
                    style = MaterialTheme.typography.titleMedium.copy(fontFamily = inkKaiFamily),
                    fontWeight = FontWeight.Bold,
                    color = colors.paperNew
                )
                Spacer(modifier = Modifier.height(4.dp))
                Text(
                    text = "输入出生信息 · 开启命理分析",
                    style = MaterialTheme.typography.bodySmall.copy(fontFamily = inkKaiFamily),
                    color = colors.paperWeathered
                )
            }

            // Purely decorative, so contentDescription is null and the card itself carries the
            // click.
            Icon(
                painter = painterResource(InkIcons.chevronRight),
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = colors.bronzeMuted.copy(alpha = 0.4f)
            )
        }
    }
}
