/*
 * Shows the detail page for one xiu. XiuDetailScreen holds the data, loading, error, selected-tab
 * and retry state. A fetch through loadXiuDetail starts whenever the name or the retry counter
 * changes. The screen then shows skeleton cards, an error panel or the loaded content. Loaded
 * XiuDetailData is passed down into the hero, tab, suitable/avoid and footer sections, which hold
 * no state of their own beyond animations. Tab choice is hoisted: XiuTabSection reports clicks
 * upward, the screen writes selectedTab, and the new value flows back down on recomposition.
 * StarryBackdrop is drawn first in the same Box, so it sits behind everything.
 */
package com.evvorio.app.presentation.ui.screens.asterism

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evvorio.app.data.XiuContentApiService
import com.evvorio.app.domain.model.XiuContentBlock
import com.evvorio.app.domain.model.XiuDetailData
import com.evvorio.app.presentation.ui.theme.InkDimensions
import com.evvorio.app.presentation.ui.theme.InkWashColors
import com.evvorio.app.presentation.ui.theme.inkKaiFamily
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import androidx.compose.animation.Crossfade
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.EaseInOutCubic
import androidx.compose.animation.core.EaseOutCubic
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.style.TextAlign
import com.evvorio.app.presentation.ui.components.CelestialError
import com.evvorio.app.presentation.ui.components.CelestialHeader
import com.evvorio.app.presentation.ui.components.InkCardOutlined
import com.evvorio.app.presentation.ui.components.InkDetailSectionHeader
import com.evvorio.app.presentation.ui.components.InkDivider
import com.evvorio.app.presentation.ui.components.InkDividerStyle
import com.evvorio.app.presentation.ui.components.InkDotGlyph
import com.evvorio.app.presentation.ui.components.InkQuickStatCard
import com.evvorio.app.presentation.ui.components.InkSkeletonCard
import com.evvorio.app.presentation.ui.components.InkStarGlyph
import com.evvorio.app.presentation.ui.components.InkTag
import com.evvorio.app.presentation.ui.components.InkTagVariant
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import kotlinx.coroutines.withContext
import kotlin.math.sin

// The result callback posts the loaded data back to the UI state on the main thread.
private suspend fun CoroutineScope.loadXiuDetail(
    xiuName: String,
    setData: (XiuDetailData?) -> Unit,
    setError: (Boolean) -> Unit,
    setLoading: (Boolean) -> Unit
) {
    // The service callback does not touch state directly. It launches on the Main dispatcher in
    // the receiver scope and makes all three writes in one block. A null result sets error to
    // true, so the error branch and the null check in the screen agree.
    XiuContentApiService.getXiuDetail(xiuName) { data ->
        launch(Dispatchers.Main) { setData(data); setError(data == null); setLoading(false) }
    }
}

@Composable
private fun ColumnScope.XiuTabCard(colors: InkWashColors, dims: InkDimensions, selected: Boolean, label: String) {
    // Selection changes both fill and border. A selected card gets a 12% bronze fill and a 40%
    // bronze border. An unselected card is transparent with a 30% ink-wash border.
    Surface(
        shape = RoundedCornerShape(dims.cardCornerRadius),
        color = if (selected) colors.bronze.copy(alpha = 0.12f) else Color.Transparent,
        border = BorderStroke(1.dp, if (selected) colors.bronze.copy(alpha = 0.4f) else colors.inkWash.copy(alpha = 0.3f))
    ) {
        // The text follows the same rule: bold bronze when selected, normal weight in
        // paperWeathered otherwise.
        Text(text = label, fontSize = 13.sp, fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
            color = if (selected) colors.bronze else colors.paperWeathered, fontFamily = inkKaiFamily, modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp))
    }
}

/**
 * Shows the block body first. The source line, prefixed with an em dash and a 12dp gap, appears
 * only when sourceRef is neither null nor empty.
 */
@Composable
private fun ColumnScope.XiuBlockContent(colors: InkWashColors, block: XiuContentBlock) {
    Text(text = block.body, fontSize = 13.sp, color = colors.paperAged, fontFamily = inkKaiFamily, lineHeight = 22.sp)
    if (!block.sourceRef.isNullOrEmpty()) {
        Spacer(Modifier.height(12.dp))
        Text(text = "— ${block.sourceRef}", fontSize = 11.sp, color = colors.paperWeathered, fontFamily = inkKaiFamily)
    }
}

/**
 * 星宿详情页
 * - 加载中显示骨架卡片，失败时显示可重试的错误提示
 * - 成功后展示头部信息、Tab 内容、宜忌速览与底部引言
 */
@Composable
fun XiuDetailScreen(
    xiuName: String,
    onNavigateBack: () -> Unit,
) {
    val colors = InkWashTheme.colors
    // Stays null until a callback delivers data. It is not cleared on retry, but the skeleton
    // hides it while loading is true.
    var data by remember { mutableStateOf<XiuDetailData?>(null) }
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf(false) }
    // Starts at DUTY. If the loaded data has no DUTY block, XiuTabSection shows its first
    // available tab instead and leaves this value unchanged.
    var selectedTab by remember { mutableStateOf(XiuTab.DUTY) }
    // Only the retry button bumps this counter. Because it is a LaunchedEffect key, each increment
    // restarts the load effect below.
    var retryCount by remember { mutableIntStateOf(0) }

    // Clearing error and setting loading first makes a retry show the skeleton again instead of
    // the old error panel.
    LaunchedEffect(xiuName, retryCount) {
        loading = true
        error = false
        // loadXiuDetail gets this withContext scope as its receiver. Its Main-dispatcher launch is
        // therefore a child of the effect's coroutine.
        withContext(Dispatchers.IO) {
            loadXiuDetail(xiuName, { data = it }, { error = it }, { loading = it })
        }
    }

    // Copies the delegated var into a local val. The branches below can then smart-cast it to
    // non-null, which a delegated property does not allow.
    val detailData = data

    // Children draw in order: the backdrop first, then the column on top of it.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.inkHeavy),
    ) {
        // 星空粒子背景
        StarryBackdrop()

        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
        ) {
            // 标题栏
            Box(
                modifier = Modifier.padding(horizontal = 8.dp, vertical = 10.dp),
            ) {
                CelestialHeader(title = "星宿详情", onBack = onNavigateBack)
            }

            when {
                // Loading is checked first, so the skeleton wins even if older data or an old
                // error flag is still set.
                loading -> {
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(horizontal = 16.dp, vertical = 8.dp),
                        verticalArrangement = Arrangement.spacedBy(24.dp),
                    ) {
                        // Three placeholder cards with 2, 4 and 3 lines stand in for the sections
                        // that will load.
                        InkSkeletonCard(lines = 2)
                        InkSkeletonCard(lines = 4)
                        InkSkeletonCard(lines = 3)
                    }
                }

                // Covers a reported failure and a finished load with no data. The null check also
                // lets the else branch use detailData as non-null.
                error || detailData == null -> {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(16.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        // Retry only increments retryCount, which re-keys the LaunchedEffect and
                        // runs the fetch again.
                        CelestialError(
                            text = "星宿详情获取失败",
                            onRetry = { retryCount++ },
                        )
                    }
                }

                else -> {
                    // Only the content scrolls. The header above stays fixed because it sits
                    // outside this scrolling column.
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .verticalScroll(rememberScrollState()),
                        verticalArrangement = Arrangement.Top,
                    ) {
                        // ---- 头部区域 ----
                        XiuHeroSection(data = detailData)

                        Spacer(Modifier.height(20.dp))

                        // ---- Tab 内容区 ----
                        XiuTabSection(
                            data = detailData,
                            selectedTab = selectedTab,
                            onTabSelected = { selectedTab = it },
                        )

                        Spacer(Modifier.height(20.dp))

                        // ---- 宜忌速览 ----
                        XiuSuitableAvoidSection(data = detailData)

                        Spacer(Modifier.height(24.dp))

                        // ---- 底部引言 ----
                        XiuFooterQuote()

                        Spacer(Modifier.height(32.dp))
                    }
                }
            }
        }
    }
}

/**
 * 头部区域：标题 + 七曜动物 + 值日状态 + 视星/星座 + 描述
 */
@Composable
private fun XiuHeroSection(data: XiuDetailData) {
    val colors = InkWashTheme.colors
    val dimens = InkWashTheme.dimensions

    // One element color tints the header gradient, the element badge border and fill, and the
    // badge text.
    val xiuElementColor = getXiuElementColor(data.element, colors)

    // The transition is created on every composition of this section, whether or not the duty
    // badge below is shown.
    val infiniteTransition = rememberInfiniteTransition(label = "dutyPulse")
    // Alpha moves 0.25 → 0.55 over 1600ms, then reverses. One full pulse therefore takes 3200ms.
    val dutyPulseAlpha by infiniteTransition.animateFloat(
        initialValue = 0.25f,
        targetValue = 0.55f,
        animationSpec = infiniteRepeatable(
            animation = tween(1600, easing = EaseInOutCubic),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "dutyPulseAlpha",
    )

    // The gradient runs from 6% element color at the top to inkHeavy, which is also the page
    // background. The header blends into the page at its bottom edge.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                brush = Brush.verticalGradient(
                    colors = listOf(
                        xiuElementColor.copy(alpha = 0.06f),
                        colors.inkHeavy,
                    ),
                ),
            )
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // 星宿全名
        Text(
            text = data.fullName,
            color = colors.paperNew,
            fontSize = 30.sp,
            fontWeight = FontWeight.Black,
            fontFamily = inkKaiFamily,
            letterSpacing = 4.sp,
        )

        Spacer(Modifier.height(8.dp))

        // 七曜动物 + 四象 + 五行
        Row(
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Joins qinAnimal and sixiang with a middle dot in one bronze line.
            Text(
                text = "${data.qinAnimal} · ${data.sixiang}",
                color = colors.bronze,
                fontSize = 13.sp,
                fontFamily = inkKaiFamily,
            )
            Spacer(Modifier.width(10.dp))
            // The badge uses the same element color at 12% fill and 30% border.
            Surface(
                shape = RoundedCornerShape(9.dp),
                color = xiuElementColor.copy(alpha = 0.12f),
                border = BorderStroke(1.dp, xiuElementColor.copy(alpha = 0.3f)),
            ) {
                Text(
                    text = data.element,
                    modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
                    color = xiuElementColor,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = inkKaiFamily,
                )
            }
        }

        // 值日状态
        if (data.isTodayDuty) {
            Spacer(Modifier.height(8.dp))
            // The pulse is scaled into narrower bands. At 0.25 the fill is 0.08 + 0.25 × 0.18 =
            // 0.125 and the border is 0.2 + 0.25 × 0.45 ≈ 0.31. At 0.55 these become about 0.179
            // and 0.45.
            Surface(
                shape = RoundedCornerShape(dimens.cardCornerRadius),
                color = colors.cinnabar.copy(alpha = 0.08f + dutyPulseAlpha * 0.18f),
                border = BorderStroke(
                    width = 1.dp,
                    color = colors.cinnabar.copy(alpha = 0.2f + dutyPulseAlpha * 0.45f),
                ),
            ) {
                Row(
                    modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    InkStarGlyph(size = 11.dp, color = colors.cinnabar)
                    Text(
                        text = "今日值日",
                        color = colors.cinnabar,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = inkKaiFamily,
                    )
                }
            }
        }

        Spacer(Modifier.height(16.dp))

        // QuickStat 快速统计卡片
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The three cards each take weight 1f, so they share the row width equally. A null
            // magnitude shows "--".
            InkQuickStatCard(
                label = "视星等",
                value = data.magnitude ?: "--",
                icon = { InkStarGlyph(size = 18.dp, color = colors.starGold) },
                modifier = Modifier.weight(1f),
            )
            // A null modernConstellation also falls back to "--".
            InkQuickStatCard(
                label = "现代星座",
                value = data.modernConstellation ?: "--",
                icon = { InkStarGlyph(size = 16.dp, color = colors.info) },
                modifier = Modifier.weight(1f),
            )
            // One boolean picks both the label and the dot color: success color when auspicious,
            // cinnabar otherwise.
            InkQuickStatCard(
                label = "吉凶",
                value = if (data.auspicious) "吉" else "凶",
                icon = { InkDotGlyph(size = 16.dp, color = if (data.auspicious) colors.success else colors.cinnabar) },
                modifier = Modifier.weight(1f),
            )
        }

        // 描述
        if (data.description.isNotEmpty()) {
            // An empty description adds neither the text nor its 14dp spacer.
            Spacer(Modifier.height(14.dp))
            Text(
                text = data.description,
                color = colors.paperAged,
                fontSize = 13.sp,
                fontFamily = inkKaiFamily,
                textAlign = TextAlign.Center,
                lineHeight = 20.sp,
            )
        }
    }
}

/**
 * Tab 内容区：有内容的标签页 + Crossfade 切换
 */
@Composable
private fun XiuTabSection(
    data: XiuDetailData,
    selectedTab: XiuTab,
    onTabSelected: (XiuTab) -> Unit,
) {
    val colors = InkWashTheme.colors
    val dimens = InkWashTheme.dimensions
    // Keeps enum order and keeps only tabs whose key is in contentBlocks. A null map yields an
    // empty list.
    val availableTabs = XiuTab.entries.filter { data.contentBlocks?.containsKey(it.key) == true }

    // With no tabs, the whole section is skipped, divider included.
    if (availableTabs.isEmpty()) {
        return
    }
    // Falls back without writing state. For example, if selectedTab is DUTY but only ASTRONOMY and
    // ALLUSION exist, ASTRONOMY is shown and DUTY stays stored.
    val shownTab = if (selectedTab in availableTabs) selectedTab else availableTabs.first()

    Column(
        modifier = Modifier.padding(horizontal = 16.dp),
    ) {
        InkDivider(style = InkDividerStyle.YinYao)
        Spacer(Modifier.height(16.dp))

        // Tab 行 — Material ScrollableTabRow
        ScrollableTabRow(
            selectedTabIndex = availableTabs.indexOf(shownTab).coerceAtLeast(0),
            containerColor = Color.Transparent,
            contentColor = colors.bronze,
            edgePadding = 0.dp,
            indicator = { },
            divider = { },
        ) {
            // The row's indicator and divider slots are empty, so each tab draws its own
            // underline. selectedTabIndex is never -1, because shownTab always comes from
            // availableTabs.
            availableTabs.forEach { tab ->
                val isSelected = tab == shownTab
                // A click only reports the tab upward. The highlight moves once the parent writes
                // selectedTab and this section recomposes.
                Tab(
                    selected = isSelected,
                    onClick = { onTabSelected(tab) },
                    modifier = Modifier.padding(end = 4.dp),
                    content = {
                        Column(
                            horizontalAlignment = Alignment.CenterHorizontally,
                            modifier = Modifier.padding(horizontal = dimens.cardPadding, vertical = 6.dp),
                        ) {
                            Text(
                                text = tab.label,
                                style = MaterialTheme.typography.labelMedium,
                                fontFamily = inkKaiFamily,
                                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                                color = if (isSelected) colors.bronze else colors.paperWeathered,
                            )
                            // The underline is always laid out at 2dp high. Its width is 20dp when
                            // selected and 0dp otherwise, so only the selected tab shows it.
                            Spacer(Modifier.height(2.dp))
                            // 底部下划线，仅选中时可见
                            Box(
                                modifier = Modifier
                                    .height(2.dp)
                                    .width(if (isSelected) 20.dp else 0.dp)
                                    .background(
                                        color = colors.bronze,
                                        shape = RoundedCornerShape(1.dp),
                                    ),
                            )
                        }
                    },
                )
            }
        }

        // Crossfade blends the old and new tab content over 280ms. animateContentSize eases the
        // height change with the same timing, so swapping a short block for a long one does not
        // jump.
        Spacer(Modifier.height(16.dp))

        // Tab 内容 — Crossfade 平滑切换
        Crossfade(
            targetState = shownTab,
            modifier = Modifier.animateContentSize(
                animationSpec = tween(280, easing = EaseOutCubic),
            ),
            animationSpec = tween(280, easing = EaseOutCubic),
            label = "xiuTabContent",
        ) { tab ->
            val block = data.contentBlocks?.get(tab.key)
            // This branch is reached when the shown tab's key maps to no block in the data.
            if (block != null) {
                InkCardOutlined(modifier = Modifier.fillMaxWidth()) {
                    Text(
                        text = block.body,
                        color = colors.paperAged,
                        fontSize = 13.sp,
                        fontFamily = inkKaiFamily,
                        lineHeight = 20.sp,
                    )
                    // The source line appears whenever sourceRef is non-null, even if empty. The
                    // 12dp gap is added only when there is body text above it.
                    if (block.sourceRef != null) {
                        if (block.body.isNotEmpty()) Spacer(Modifier.height(12.dp))
                        Text(
                            text = block.sourceRef,
                            color = colors.paperWeathered,
                            fontSize = 11.sp,
                            fontFamily = inkKaiFamily,
                            lineHeight = 18.sp,
                        )
                    }
                }
            } else {
                Text(
                    text = "暂无内容",
                    color = colors.paperWeathered,
                    style = MaterialTheme.typography.bodySmall,
                    fontFamily = inkKaiFamily,
                    modifier = Modifier.padding(vertical = 16.dp),
                )
            }
        }
    }
}

/**
 * 宜忌速览区
 */
@Composable
private fun XiuSuitableAvoidSection(data: XiuDetailData) {
    val colors = InkWashTheme.colors
    val suitable = data.suitable
    val avoid = data.avoid

    // With neither list present, the section is omitted entirely, including its divider and
    // header.
    if (suitable.isNullOrEmpty() && avoid.isNullOrEmpty()) return

    Column(
        modifier = Modifier.padding(horizontal = 16.dp),
    ) {
        InkDivider(style = InkDividerStyle.YinYao)
        Spacer(Modifier.height(16.dp))

        InkDetailSectionHeader(
            title = "宜忌",
            accentColor = colors.bronze,
        )

        Spacer(Modifier.height(12.dp))

        // Each row is drawn independently, so data with only avoid entries shows just the avoid
        // row.
        if (!suitable.isNullOrEmpty()) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top,
            ) {
                InkTag(
                    text = "宜",
                    color = colors.success,
                    variant = InkTagVariant.Filled,
                )
                Spacer(Modifier.width(10.dp))
                // Weight 1f gives the text the width left beside the tag so it can wrap. Top
                // alignment keeps the tag level with the first line.
                Text(
                    text = suitable,
                    color = colors.paperAged,
                    fontSize = 13.sp,
                    fontFamily = inkKaiFamily,
                    lineHeight = 20.sp,
                    modifier = Modifier.weight(1f),
                )
            }
        }

        // The 10dp gap appears only when both rows are present.
        if (!suitable.isNullOrEmpty() && !avoid.isNullOrEmpty()) {
            Spacer(Modifier.height(10.dp))
        }

        if (!avoid.isNullOrEmpty()) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top,
            ) {
                InkTag(
                    text = "忌",
                    color = colors.cinnabar,
                    variant = InkTagVariant.Filled,
                )
                Spacer(Modifier.width(10.dp))
                Text(
                    text = avoid,
                    color = colors.paperAged,
                    fontSize = 13.sp,
                    fontFamily = inkKaiFamily,
                    lineHeight = 20.sp,
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}

/**
 * 底部引言
 */
@Composable
private fun XiuFooterQuote() {
    val colors = InkWashTheme.colors
    // Static content that reads no data. The attribution below is dimmed to 70% of the quote's
    // color.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 20.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = "仰以观于天文，俯以察于地理",
            color = colors.paperWeathered,
            fontSize = 13.sp,
            fontFamily = inkKaiFamily,
            letterSpacing = 2.sp,
        )
        Spacer(Modifier.height(6.dp))
        Text(
            text = "——《周易 · 系辞》",
            color = colors.paperWeathered.copy(alpha = 0.7f),
            fontSize = 11.sp,
            fontFamily = inkKaiFamily,
        )
    }
}

/** 获取星宿主导五行对应的颜色 */
private fun getXiuElementColor(element: String, colors: InkWashColors): Color = when (element) {
    "木" -> colors.elementWood
    "火" -> colors.elementFire
    "土" -> colors.elementEarth
    "金" -> colors.elementMetal
    "水" -> colors.elementWater
    else -> colors.bronze
}

// ──────────────────────────── Starry Backdrop Particles ────────────────────────────

/**
 * 页面背景层：缓慢闪烁的星空粒子。
 * 使用基于索引的确定性散布模拟星图，不引入随机视觉噪点。
 */
@Composable
private fun StarryBackdrop() {
    val colors = InkWashTheme.colors
    val transition = rememberInfiniteTransition(label = "starrySky")
    // Phase runs linearly from 0 to 2π every 4200ms and restarts. Because sin repeats every 2π,
    // the restart is seamless.
    val phase by transition.animateFloat(
        initialValue = 0f,
        targetValue = 2f * Math.PI.toFloat(),
        animationSpec = infiniteRepeatable(
            animation = tween(4200, easing = LinearEasing),
            repeatMode = RepeatMode.Restart,
        ),
        label = "starPhase",
    )

    // Positions are recomputed from the index on every frame. Stars keep fixed relative spots, and
    // their positions scale when the canvas is resized.
    Canvas(modifier = Modifier.fillMaxSize()) {
        val starCount = 42
        for (i in 0 until starCount) {
            // x is ((i × 137 + 31) mod 100) percent of the width. For example, i = 0 gives 31%, i
            // = 1 gives 168 mod 100 = 68%, and i = 2 gives 305 mod 100 = 5%.
            val x = ((i * 137 + 31) % 100) / 100f * size.width
            // y uses the same scheme with 89 and 17. For example, i = 0 gives 17%, i = 1 gives 106
            // mod 100 = 6%, and i = 2 gives 195 mod 100 = 95%.
            val y = ((i * 89 + 17) % 100) / 100f * size.height
            // Alpha ranges from 0.1 to 0.38, because 0.5 + 0.5 × sin stays within 0 to 1. The i ×
            // 1.7 rad offset keeps neighbouring stars twinkling out of step.
            val alpha = 0.1f + 0.28f * (0.5f + 0.5f * sin(phase + i * 1.7f))
            // Radii cycle through 0.9, 1.5 and 2.1 px for i mod 3 = 0, 1 and 2.
            val radius = 0.9f + (i % 3) * 0.6f
            drawCircle(
                color = colors.paperNew.copy(alpha = alpha),
                radius = radius,
                center = Offset(x, y),
            )
        }
    }
}
