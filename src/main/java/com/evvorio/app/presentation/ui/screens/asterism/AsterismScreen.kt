/*
 * Builds the star-observation screen. At the top is a daily sign fetched from CelestialApiService.
 * Below it sits a tab row of the SiXiang entries, and the selected tab drives a crossfaded panel
 * with a star chart, legend, mansion carousel and seasonal reading. Screen state lives in
 * remembered Compose state inside AsterismScreen: the selected tab, the loaded sign, and the
 * loading and sharing flags. The file-level loadSign and shareSign functions reach that state only
 * through getter and setter lambdas handed in by small local wrappers. Loading runs on the IO
 * dispatcher and writes its result back on Main, and isLoading plus the sign choose between a
 * skeleton, a retry error and the sign section. Sharing starts only once a sign is loaded: it sets
 * the sharing flag first, fetches a share template and user name on IO, renders a share card
 * image, opens the system chooser and clears the flag in a finally block.
 */
package com.evvorio.app.presentation.ui.screens.asterism

import android.app.Activity
import android.content.Intent
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evvorio.app.data.CelestialSignResponse
import com.evvorio.app.data.XiuShareTemplateResponse
import com.evvorio.app.domain.utils.SiXiang
import com.evvorio.app.domain.utils.getSiXiangData
import com.evvorio.app.presentation.ui.components.CelestialError
import com.evvorio.app.presentation.ui.components.CelestialHeader
import com.evvorio.app.presentation.ui.components.CelestialHero
import com.evvorio.app.presentation.ui.components.InkDivider
import com.evvorio.app.presentation.ui.components.InkDividerStyle
import com.evvorio.app.presentation.ui.components.InkDotGlyph
import com.evvorio.app.presentation.ui.components.InkSkeletonCard
import com.evvorio.app.presentation.ui.components.InkStarGlyph
import com.evvorio.app.presentation.ui.components.InkCard
import com.evvorio.app.presentation.ui.components.InkDetailSectionHeader
import com.evvorio.app.presentation.ui.components.InkQuickStatCard
import com.evvorio.app.presentation.ui.screens.home.getSeasonAsterismInfo
import com.evvorio.app.presentation.ui.screens.home.getSiXiangColor
import com.evvorio.app.presentation.ui.screens.home.SiXiangIcon
import com.evvorio.app.presentation.ui.screens.home.AsterismChart
import com.evvorio.app.presentation.ui.screens.home.LegendDot
import com.evvorio.app.presentation.ui.screens.home.LegendDash
import com.evvorio.app.presentation.ui.screens.home.getSiXiangBodyLabel
import com.evvorio.app.presentation.ui.screens.home.CelestialNarrativeCard
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import com.evvorio.app.presentation.ui.theme.getInkKaiFamily
import java.time.LocalDate
import kotlinx.coroutines.launch
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.horizontalScroll
import com.evvorio.app.presentation.ui.theme.inkKaiFamily
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.text.style.TextOverflow
import com.evvorio.app.presentation.ui.components.InkCardOutlined
import com.evvorio.app.presentation.ui.theme.InkWashColors
import androidx.compose.ui.graphics.Color
import androidx.compose.runtime.mutableIntStateOf
import com.evvorio.app.domain.utils.AsterismMansion
import android.content.Context
import android.widget.Toast
import com.evvorio.app.data.CelestialApiService
import com.evvorio.app.data.UserProfileManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

@Composable
fun AsterismScreen(
    onNavigateBack: () -> Unit,
    onNavigateToXiuDetail: (String) -> Unit = {}
) {
    val colors = InkWashTheme.colors
    val dim = InkWashTheme.dimensions
    val context = LocalContext.current
    // today is read again on every recomposition. It keys the load effect below and feeds the
    // chart's day-of-year and month lookups, so a recomposition after midnight refreshes the sign
    // and the seasonal content together.
    val today = LocalDate.now()

    // The selected quadrant starts at DRAGON. It drives the header icon colour, the tab highlight,
    // the scroll reset and the crossfade target.
    var selectedSiXiang by remember { mutableStateOf(SiXiang.DRAGON) }
    // Only the header icon uses this colour. The crossfade content computes its own colour from
    // its own state, so a panel that is fading out keeps its old colour.
    val activeColor = getSiXiangColor(selectedSiXiang, colors)

    // 每日星令
    var dailySign by remember { mutableStateOf<CelestialSignResponse?>(null) }
    // Starts true so the first frame shows the skeleton, not the error card, while the first
    // request is still running.
    var isLoading by remember { mutableStateOf(true) }
    // Blocks overlapping shares and switches the share button to a spinner. shareSign sets it
    // before its coroutine starts and clears it in finally.
    var isSharing by remember { mutableStateOf(false) }
    val coroutineScope = rememberCoroutineScope()
    val view = LocalView.current
    // This is null when the view's context is not itself an Activity. In that case shareSign
    // returns at once and the share button does nothing.
    val activity = view.context as? Activity

    // 加载每日星令
    fun loadSign() {
        // The local wrapper takes no parameters, so this four-argument call resolves to the
        // file-level loadSign instead of recursing. The lambdas let that function write the
        // remembered state without owning it.
        loadSign(coroutineScope, { isLoading = it }, context, { dailySign = it })
    }

    // 分享今日签文
    fun shareSign() {
        // The card is rendered and shared through FileProvider; taps while a share runs are ignored.
        shareSign(activity, coroutineScope, { dailySign }, { isSharing }, { isSharing = it }, context)
    }

    // Runs on first composition and again whenever today changes between recompositions. For
    // example, a recomposition on the next day passes a new LocalDate, which cancels this effect
    // and fetches the sign again.
    LaunchedEffect(today) {
        loadSign()
    }

    // 切换四象时滚动回顶部
    val scrollState = rememberScrollState()
    // Keyed on the tab, so every tab switch scrolls the column back to the top. On first
    // composition, scrolling to 0 changes nothing.
    LaunchedEffect(selectedSiXiang) {
        scrollState.scrollTo(0)
    }

    // verticalScroll comes before padding, so the 16dp inset lies inside the scrolled content and
    // moves with it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(scrollState)
            .padding(16.dp)
    ) {
        // ====== 栏 ======
        CelestialHeader(
            title = "星象",
            onBack = onNavigateBack,
            trailing = {
                SiXiangIcon(
                    siXiang = selectedSiXiang,
                    size = 32.dp,
                    color = activeColor
                )
            }
        )
        Spacer(modifier = Modifier.height(16.dp))

        // ====== 每日星令 ======
        if (isLoading) {
            // Shown whenever a load is running, including a retry, so the previous sign or error
            // stays hidden until the new result arrives.
            InkSkeletonCard(lines = 3)
        } else if (dailySign == null) {
            // A finished load that produced null lands here. Retry goes through loadSign again,
            // which sets isLoading back to true before the new request.
            CelestialError(
                text = "今日星象签文获取失败",
                onRetry = { loadSign() }
            )
        } else {
            // dailySign is a delegated var, so Kotlin cannot smart-cast it after the null check.
            // The surrounding branch is what guarantees a value here, and pinning it to sign keeps
            // the rest of the block reading that one value.
            val sign = dailySign!!
            // 数据卡片
            val moodText = when (sign.mood) {
                "FAVORABLE" -> "吉"
                "CHALLENGING" -> "慎"
                else -> "平"
            }
            // FAVORABLE maps to 吉 with success, CHALLENGING to 慎 with cinnabar, and any other
            // string, including an unknown one, to 平 with bronze. DailySignSection and
            // DailySignMoodBadge repeat this mapping, so a new mood value must be added in all
            // three places.
            val moodColor = when (sign.mood) {
                "FAVORABLE" -> colors.success
                "CHALLENGING" -> colors.cinnabar
                else -> colors.bronze
            }

            // Each of the three stat cards takes weight 1f, so they split the row width equally
            // whatever the length of their values.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                InkQuickStatCard(
                    label = "值日宿",
                    value = sign.xiuName,
                    modifier = Modifier.weight(1f),
                    icon = {
                        InkStarGlyph(
                            size = 18.dp,
                            color = colors.starGold
                        )
                    }
                )
                // The element dot colour comes from elementColor. A string outside the five known
                // element characters falls back to bronze.
                InkQuickStatCard(
                    label = "五行",
                    value = sign.xiuElement,
                    modifier = Modifier.weight(1f),
                    icon = {
                        InkDotGlyph(
                            size = 16.dp,
                            color = elementColor(sign.xiuElement, colors)
                        )
                    }
                )
                InkQuickStatCard(
                    label = "气象",
                    value = moodText,
                    modifier = Modifier.weight(1f),
                    icon = {
                        InkDotGlyph(
                            size = 16.dp,
                            color = moodColor
                        )
                    }
                )
            }

            Spacer(modifier = Modifier.height(20.dp))

            // 签文卡片
            DailySignSection(
                response = sign,
                colors = colors,
                isSharing = isSharing,
                onShare = { shareSign() }
            )
        }

        Spacer(modifier = Modifier.height(28.dp))

        // 装饰：阴阳渐变线
        InkDivider(style = InkDividerStyle.YinYao)
        Spacer(modifier = Modifier.height(20.dp))

        // ====== 四象 Tab 切换 ======
        SiXiangTabRow(
            selected = selectedSiXiang,
            onSelected = { selectedSiXiang = it }
        )
        Spacer(modifier = Modifier.height(20.dp))

        // Tab 切换淡入动画
        Crossfade(
            targetState = selectedSiXiang,
            animationSpec = tween(300),
            label = "siXiangContent"
        ) { siXiang ->
            // ====== 四象详情内容 ======
            val data = getSiXiangData(siXiang)
            // Visibility is looked up by day of the year (1 to 365, or 366 in leap years), so it
            // is computed per calendar day, while seasonInfo below only changes with the month.
            val visibility = data.getVisibilityForDay(today.dayOfYear)
            // Taken from the crossfade's siXiang, not from selectedSiXiang, so during the 300 ms
            // fade the outgoing and incoming panels each draw in their own colour.
            val siXiangColor = getSiXiangColor(siXiang, colors)
            // Season text is chosen by calendar month and quadrant. Its coreEssence fills the
            // badge beside 观星窗, and corePhenomenon appears both as the reading section's tag and
            // as the card body.
            val seasonInfo = getSeasonAsterismInfo(today.month, siXiang)

            // 象意图标的呼吸缩放
            val heroBreath = rememberInfiniteTransition(label = "heroBreath")
            // The scale swings from 0.94 to 1.06 over 2600 ms and then reverses, so one full
            // breath takes 5200 ms. The transition is created inside the crossfade content, so
            // each panel animates on its own.
            val heroScale by heroBreath.animateFloat(
                initialValue = 0.94f,
                targetValue = 1.06f,
                animationSpec = infiniteRepeatable(
                    animation = tween(2600, easing = FastOutSlowInEasing),
                    repeatMode = RepeatMode.Reverse
                ),
                label = "heroScale"
            )

            Column(modifier = Modifier.fillMaxWidth()) {
                // ====== 象意 Hero 区 ======
                CelestialHero(
                    {
                        // scale draws through a graphics layer on the wrapping Box. The icon's
                        // layout size stays at 56dp, and only its drawing grows and shrinks, so
                        // nothing around it shifts.
                        Box(modifier = Modifier.scale(heroScale)) {
                            SiXiangIcon(
                                siXiang = siXiang,
                                size = 56.dp,
                                color = siXiangColor
                            )
                        }
                    },
                    subtitle = "${siXiang.direction}${siXiang.displayName}",
                    subtitleColor = siXiangColor,
                    title = "${siXiang.direction}${siXiang.displayName}七宿 · ${today.monthValue}月星图",
                    titleColor = siXiangColor
                )
                Spacer(modifier = Modifier.height(24.dp))

                // ====== 观星窗 ======
                // 节标题 + 季节核心象意
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // 三点守护点阵
                    Canvas(modifier = Modifier.size(6.dp)) {
                        // The three dots form a triangle. On the 6dp canvas each radius is 1.5dp,
                        // with centres at (3, 0.9), (0.9, 5.1) and (5.1, 5.1) dp.
                        val s = size.width
                        drawCircle(color = siXiangColor, radius = s * 0.25f, center = Offset(s * 0.5f, s * 0.15f))
                        drawCircle(color = siXiangColor, radius = s * 0.25f, center = Offset(s * 0.15f, s * 0.85f))
                        drawCircle(color = siXiangColor, radius = s * 0.25f, center = Offset(s * 0.85f, s * 0.85f))
                    }
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(
                        text = "观星窗",
                        color = colors.paperAged,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = getInkKaiFamily(),
                        letterSpacing = 1.sp
                    )
                    // The weighted spacer takes all leftover width, pushing the season badge to
                    // the row's end.
                    Spacer(modifier = Modifier.weight(1f))
                    Surface(
                        shape = RoundedCornerShape(10.dp),
                        color = siXiangColor.copy(alpha = 0.1f)
                    ) {
                        Text(
                            text = seasonInfo.coreEssence,
                            color = siXiangColor,
                            fontSize = 9.sp,
                            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                            fontFamily = getInkKaiFamily()
                        )
                    }
                }
                Spacer(modifier = Modifier.height(12.dp))

                // 星图
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .shadow(8.dp, RoundedCornerShape(dim.chipCornerRadius))
                        .clip(RoundedCornerShape(dim.chipCornerRadius))
                        .background(
                            Brush.verticalGradient(
                                colors = listOf(
                                    colors.nightSkyDark,
                                    colors.nightSkyDeep
                                )
                            )
                        )
                        .border(1.dp, colors.elementWater.copy(alpha = 0.3f), RoundedCornerShape(dim.chipCornerRadius))
                        .padding(vertical = 8.dp)
                ) {
                    // The enclosing Box applies shadow before clip so the shadow falls outside the
                    // rounded corners. It applies border after background so the outline draws
                    // over the night-sky gradient, and its vertical padding insets the chart by
                    // 8dp.
                    AsterismChart(
                        data,
                        visibility,
                        siXiangColor,
                        true
                    )
                }
                Spacer(modifier = Modifier.height(12.dp))

                // 图例
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The legend reuses the chart's colours: the quadrant colour for 宿星 and for
                    // the quadrant body label, and the water-element colour for 银河.
                    LegendDot(siXiangColor, "宿星")
                    LegendDash(colors.elementWater, true, "银河")
                    LegendDash(siXiangColor, false, getSiXiangBodyLabel(siXiang))
                }
                Spacer(modifier = Modifier.height(20.dp))

                // ====== 七宿巡览 ======
                InkDetailSectionHeader(
                    title = "七宿巡览",
                    tag = "${siXiang.direction}${siXiang.displayName}",
                    accentColor = siXiangColor
                )
                Spacer(modifier = Modifier.height(12.dp))
                // 七宿轮播
                MansionCarousel(
                    mansions = data.mansions,
                    accentColor = siXiangColor,
                    onMansionClick = { onNavigateToXiuDetail(it.name) }
                )
                Spacer(modifier = Modifier.height(28.dp))

                // 装饰：阴阳渐变线
                InkDivider(style = InkDividerStyle.YinYao)
                Spacer(modifier = Modifier.height(16.dp))

                // ====== 天象解读 ======
                InkDetailSectionHeader(
                    title = "天象解读",
                    tag = seasonInfo.corePhenomenon,
                    accentColor = siXiangColor
                )
                Spacer(modifier = Modifier.height(12.dp))

                // 象意内容
                InkCard(
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text(
                        text = seasonInfo.corePhenomenon,
                        color = InkWashTheme.colors.inkLight,
                        fontSize = 14.sp,
                        lineHeight = 22.sp,
                        fontFamily = getInkKaiFamily()
                    )
                }
                Spacer(modifier = Modifier.height(28.dp))

                // 装饰：阴阳渐变线
                InkDivider(style = InkDividerStyle.YinYao)
                Spacer(modifier = Modifier.height(16.dp))

                // ====== 天象文化叙事 ======
                CelestialNarrativeCard()

                Spacer(modifier = Modifier.height(32.dp))
            }
        }
    }
}

/**
 * Draws a horizontally scrolling chip for each SiXiang entry, in declaration order. The chip equal
 * to selected is tinted with its quadrant colour. A tap only reports the entry through onSelected,
 * and the highlight moves when the caller passes the new selection back in.
 */
@Composable
private fun SiXiangTabRow(selected: SiXiang, onSelected: (SiXiang) -> Unit) {
    val colors = InkWashTheme.colors
    Row(
        modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        SiXiang.entries.forEach { xiang ->
            val isSelected = xiang == selected
            val xiangColor = getSiXiangColor(xiang, colors)
            val shape = RoundedCornerShape(14.dp)
            // A selected chip gets a 12% wash and a 50% border of its quadrant colour. Other chips
            // use inkLight with a faint inkWash border.
            val background = if (isSelected) xiangColor.copy(alpha = 0.12f) else colors.inkLight
            val border = BorderStroke(
                1.dp,
                if (isSelected) xiangColor.copy(alpha = 0.5f) else colors.inkWash.copy(alpha = 0.3f),
            )
            Surface(
                onClick = { onSelected(xiang) },
                shape = shape,
                color = background,
                border = border,
            ) {
                Row(
                    modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The icon and both labels switch between the quadrant colour and
                    // paperWeathered on the same isSelected flag, so a chip's icon and text always
                    // agree with its state.
                    SiXiangIcon(
                        xiang,
                        18.dp,
                        if (isSelected) xiangColor else colors.paperWeathered,
                        false,
                    )
                    Column {
                        Text(
                            text = xiang.displayName,
                            color = if (isSelected) xiangColor else colors.paperWeathered,
                            fontSize = 13.sp,
                            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                            fontFamily = inkKaiFamily,
                        )
                        Text(
                            text = xiang.direction,
                            color = if (isSelected) xiangColor.copy(alpha = 0.7f) else colors.paperWeathered.copy(alpha = 0.6f),
                            fontSize = 11.sp,
                            fontFamily = inkKaiFamily,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Renders a loaded sign in two parts. First comes a section header with a share button. Then an
 * outlined card shows the mansion full name, element tag, mood and strength chips, headline,
 * advice, an optional category and a footer naming how the sign was derived. It reads only from
 * response and the passed flags; the share work itself runs in the onShare callback.
 */
@Composable
private fun DailySignSection(response: CelestialSignResponse, colors: InkWashColors, isSharing: Boolean = false, onShare: () -> Unit = {}) {
    val dimensions = InkWashTheme.dimensions
    val moodColor = when (response.mood) {
        "FAVORABLE" -> colors.success
        "CHALLENGING" -> colors.cinnabar
        else -> colors.bronze
    }

    InkDetailSectionHeader(
        title = "今日星象签文",
        accentColor = colors.info,
        trailing = {
            Surface(
                onClick = onShare,
                enabled = !isSharing,
                shape = RoundedCornerShape(dimensions.chipCornerRadius),
                color = colors.info.copy(alpha = 0.1f),
                border = BorderStroke(1.dp, colors.info.copy(alpha = 0.35f)),
                content = {
                    Row(
                Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(5.dp)
            ) {
                        // Together with enabled = !isSharing on the button, this swaps the dot for
                        // a 12dp spinner and the label for 生成中…, showing why taps do nothing while
                        // a share is running.
                        if (isSharing) {
                            CircularProgressIndicator(
                                Modifier.size(12.dp),
                                color = colors.info,
                                strokeWidth = 1.5.dp
                            )
                        } else {
                            InkDotGlyph(size = 5.dp, color = colors.info.copy(alpha = 0.8f))
                        }
                        Text(if (isSharing) "生成中…" else "分享", color = colors.info, style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.SemiBold, fontFamily = inkKaiFamily)
                    }
                }
            )
        }
    )
    Spacer(Modifier.height(12.dp))
    InkCardOutlined(Modifier.fillMaxWidth()) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) with a single line and an ellipsis keeps a long full name from pushing
            // the element tag off the row.
            Text(
                response.xiuFullName, color = colors.paperNew,
                style = MaterialTheme.typography.titleLarge.copy(
                    fontFamily = inkKaiFamily,
                    fontWeight = FontWeight.Bold, letterSpacing = 2.sp
                ),
                maxLines = 1, overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f)
            )
            // 元素标签
            Surface(
                shape = RoundedCornerShape(dimensions.buttonCornerRadius),
                color = elementColor(response.xiuElement, colors).copy(alpha = 0.08f),
                content = {
                    Row(
                Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                    Text(
                        response.xiuElement,
                        color = elementColor(response.xiuElement, colors),
                        style = MaterialTheme.typography.labelMedium.copy(fontFamily = inkKaiFamily),
                        fontWeight = FontWeight.Medium
                    )
                }
                }
            )
        }

        Spacer(Modifier.height(10.dp))

        // 趋势芯片行
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            DailySignMoodBadge(response.mood, moodColor)
            // The strength pill appears only when the sign is strength-based and a strength string
            // is present; a null or empty strength hides it even when strengthBased is true. The
            // same check lets dayMasterStrength be passed on as a non-null String.
            if (response.strengthBased && !response.dayMasterStrength.isNullOrEmpty()) {
                DailySignStrengthPill(response.dayMasterStrength, colors = colors)
            }
        }

        Spacer(Modifier.height(12.dp))

        // 主结论
        Text(response.headline, color = moodColor, style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Bold, fontFamily = inkKaiFamily))

        // 分隔线
        Spacer(Modifier.height(10.dp))
        Box(Modifier
            .fillMaxWidth()
            .height(1.dp)
            .background(colors.inkWash.copy(alpha = 0.4f)))
        Spacer(Modifier.height(10.dp))

        // 指引/忠告
        Text(response.advice, style = MaterialTheme.typography.bodySmall.copy(lineHeight = 20.sp, fontFamily = inkKaiFamily),
            color = colors.paperAged)

        // 类别
        if (response.xiuCategory.isNotEmpty()) {
            // For an empty category the spacer and the whole row are skipped, so no gap is left
            // above the footer.
            Spacer(Modifier.height(10.dp))
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                Text("属", style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold, fontFamily = inkKaiFamily), color = colors.bronze,
                    modifier = Modifier
                        .border(1.dp, colors.bronze.copy(alpha = 0.4f), RoundedCornerShape(3.dp))
                        .padding(horizontal = 4.dp, vertical = 1.dp))
                Spacer(Modifier.width(6.dp))
                // weight(1f) with at most two lines and an ellipsis keeps a long category beside
                // the 属 tag instead of letting it push past the card edge.
                Text(
                    response.xiuCategory,
                    style = MaterialTheme.typography.bodySmall.copy(fontFamily = inkKaiFamily),
                    color = colors.paperWeathered, maxLines = 2, overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f)
                )
            }
        }

        // ── 推导来源 + 生成日期（合并为一排）──
        val (sourceLabel, sourceColor) = when {
            // Order matters here: strengthBased wins whatever relation holds. Otherwise any
            // relation other than GENERIC counts as 五行推演. For example, strengthBased false with
            // relation GENERIC yields 通用签 in paperWeathered.
            response.strengthBased -> "八字精算" to colors.info
            response.relation != "GENERIC" -> "五行推演" to colors.bronze
            else -> "通用签" to colors.paperWeathered
        }
        Spacer(Modifier.height(12.dp))
        Box(Modifier
            .fillMaxWidth()
            .height(1.dp)
            .background(colors.inkWash.copy(alpha = 0.25f)))
        Spacer(Modifier.height(10.dp))
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
            modifier = Modifier.fillMaxWidth()
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(5.dp)
            ) {
                InkDotGlyph(size = 6.dp, color = sourceColor)
                Text(
                    sourceLabel,
                    style = MaterialTheme.typography.labelSmall.copy(fontFamily = inkKaiFamily, letterSpacing = 0.5.sp),
                    color = sourceColor
                )
            }
            // The date shows only when present and non-empty. Without it, SpaceBetween leaves the
            // source label alone at the row's start.
            response.date?.takeIf { it.isNotEmpty() }?.let {
                Text(
                    it,
                    style = MaterialTheme.typography.labelSmall.copy(fontFamily = inkKaiFamily),
                    color = colors.paperWeathered
                )
            }
        }
    }
}

// Pill showing the day master's strength, tinted by the strength level.
@Composable
private fun DailySignStrengthPill(
    strength: String,
    colors: InkWashColors,
) {
    // The five strength characters map to success, info, bronze, bronzeDeep and cinnabar. Any
    // other string falls back to bronze, the same colour as 休.
    val dims = InkWashTheme.dimensions
    val strengthColor =
        when (strength) {
            "旺" -> colors.success

            "相" -> colors.info

            "休" -> colors.bronze

            "囚" -> colors.bronzeDeep

            "死" -> colors.cinnabar

            else -> colors.bronze
        }
    // The fill at 8% and the border at 20% of the same strength colour make the pill read as a
    // light tint of that colour.
    Surface(
        shape = RoundedCornerShape(dims.cardCornerRadius),
        color = strengthColor.copy(alpha = 0.08f),
        border = BorderStroke(1.dp, strengthColor.copy(alpha = 0.2f)),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(5.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("日主", color = strengthColor.copy(alpha = 0.7f), fontSize = 11.sp, fontFamily = inkKaiFamily)
            Text(strength, color = strengthColor, fontSize = 13.sp, fontWeight = FontWeight.Bold, fontFamily = inkKaiFamily)
        }
    }
}

/**
 * Badge pairing a filled dot with the mood label. The label is mapped from mood here, but the
 * colour arrives ready-made, so the caller must derive moodColor from the same mood string for the
 * two to match.
 */
@Composable
private fun DailySignMoodBadge(
    mood: String,
    moodColor: Color,
) {
    val dims = InkWashTheme.dimensions
    val label =
        when (mood) {
            "FAVORABLE" -> "吉"

            "CHALLENGING" -> "慎"

            else -> "平"
        }
    Surface(
        shape = RoundedCornerShape(dims.cardCornerRadius),
        color = moodColor.copy(alpha = 0.08f),
        border = BorderStroke(1.dp, moodColor.copy(alpha = 0.2f)),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A radius of half the smaller side, centred in the canvas, gives a circle that
            // exactly fills the 8dp square.
            Canvas(modifier = Modifier.size(8.dp)) {
                drawCircle(
                    color = moodColor,
                    radius = size.minDimension / 2f,
                    center = Offset(size.width / 2f, size.height / 2f),
                )
            }
            Text(label, color = moodColor, fontSize = 13.sp, fontWeight = FontWeight.Bold, fontFamily = inkKaiFamily)
        }
    }
}

/** 五行色映射 */
internal fun elementColor(
    element: String,
    colors: InkWashColors,
): Color =
    when (element) {
        "金" -> colors.elementMetal
        "木" -> colors.elementWood
        "水" -> colors.elementWater
        "火" -> colors.elementFire
        "土" -> colors.elementEarth
        else -> colors.bronze
    }

// Horizontally scrolling carousel of mansions.
// It lays out one selectable card per mansion and reports taps through a callback.
@Composable
private fun MansionCarousel(
    mansions: List<AsterismMansion>,
    accentColor: Color,
    onMansionClick: (AsterismMansion) -> Unit,
) {
    val colors = InkWashTheme.colors
    val dimensions = InkWashTheme.dimensions
    // -1 matches no index, so no card starts highlighted. The state is remembered inside this
    // call, so it resets whenever the carousel leaves composition, for example once the crossfade
    // has swapped in another quadrant.
    var selectedIndex by remember { mutableIntStateOf(-1) }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Selection is tracked by position in mansions, not by the mansion object, so the
        // highlight belongs to whichever mansion sits at that index.
        mansions.forEachIndexed { index, mansion ->
            val isSelected = index == selectedIndex
            // A tap records the index before calling onMansionClick. AsterismScreen turns that
            // call into a navigation with the mansion's name.
            Surface(
                onClick = { selectedIndex = index; onMansionClick(mansion) },
                modifier = Modifier.width(110.dp),
                shape = RoundedCornerShape(dimensions.cardCornerRadius),
                color = Color.White,
                border = BorderStroke(
                    1.dp,
                    if (isSelected)
                        accentColor.copy(alpha = 0.5f)
                    else
                        colors.inkWash.copy(alpha = 0.3f),
                ),
                shadowElevation = if (isSelected) 8.dp else 4.dp
            ) {
                Box(contentAlignment = Alignment.TopStart) {
                    // Only the selected card gets a 3dp strip along its top edge, a horizontal
                    // gradient from the accent colour to bronze.
                    if (isSelected) {
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(3.dp)
                                .align(Alignment.TopCenter)
                                .background(
                                    Brush.horizontalGradient(
                                        listOf(accentColor, colors.bronze)
                                    )
                                )
                        )
                    }

                    Column(
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Top
                    ) {
                        InkStarGlyph(size = 24.dp, color = colors.starGold)

                        Spacer(modifier = Modifier.height(6.dp))

                        Text(
                            text = mansion.name,
                            color = if (isSelected) accentColor else colors.paperNew,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = inkKaiFamily
                        )

                        Spacer(modifier = Modifier.height(4.dp))

                        Text(
                            text = mansion.fullName,
                            color = colors.paperWeathered,
                            fontSize = 11.sp,
                            fontFamily = inkKaiFamily
                        )

                        Spacer(modifier = Modifier.height(8.dp))

                        Surface(
                            shape = RoundedCornerShape(6.dp),
                            color = accentColor.copy(alpha = 0.06f)
                        ) {
                            Text(
                                text = mansion.name,
                                modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
                                color = colors.paperWeathered,
                                fontSize = 10.sp,
                                fontFamily = inkKaiFamily
                            )
                        }
                    }
                }
            }
        }
    }
}

// Renders the current daily sign into a share card image and opens the system share sheet.
private fun shareSign(
    activity: Activity?,
    scope: kotlinx.coroutines.CoroutineScope,
    getSign: () -> CelestialSignResponse?,
    isSharing: () -> Boolean,
    setSharing: (Boolean) -> Unit,
    context: Context
) {
    // Three early returns, checked in order: no loaded sign, no Activity, or a share already
    // running. Each one leaves state untouched and starts no coroutine.
    val currentSign = getSign() ?: return
    val currentActivity = activity ?: return
    if (isSharing()) return
    // The flag is set synchronously before launch, so a second tap that arrives before the
    // coroutine runs already sees isSharing true and returns.
    setSharing(true)

    scope.launch {
        try {
            // shareTemplate is documented as blocking, so it runs on IO. Its result, possibly
            // null, goes to AsterismShareCardData.from unchanged.
            val template = withContext(Dispatchers.IO) { currentSign.let(::shareTemplate) }
            // The saved profile is read off the main thread. A missing profile, a missing name or
            // a blank name all become Guest; a name of three spaces, for example, shows as Guest.
            val userName = withContext(Dispatchers.IO) {
                UserProfileManager.loadProfile(context)?.name
                    ?.takeIf { it.isNotBlank() }
                    ?: "Guest"
            }
            val shareData = AsterismShareCardData.from(currentSign, template, userName)
            // A null uri means no card image was produced. That is the only outcome that shows the
            // failure toast instead of the chooser.
            val uri = captureAsterismShareCard(
                activity = currentActivity,
                data = shareData
            )

            if (uri != null) {
                // ACTION_SEND carries the image uri in EXTRA_STREAM with type image/png.
                // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read that uri without
                // holding its own permission for it.
                val shareIntent = Intent().apply {
                    action = Intent.ACTION_SEND
                    putExtra(Intent.EXTRA_STREAM, uri)
                    type = "image/png"
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                // The send intent is wrapped in a chooser titled 分享今日星象, so the user picks the
                // target app on every share.
                context.startActivity(Intent.createChooser(shareIntent, "分享今日星象"))
            } else {
                Toast.makeText(context, "生成分享图片失败，请稍后重试", Toast.LENGTH_SHORT).show()
            }
        } finally {
            // Runs after success, failure or cancellation alike, so the share button is re-enabled
            // whenever this coroutine ends.
            setSharing(false)
        }
    }
}

// Requests the daily sign using the birth data from the saved user profile, if any.
private fun loadSign(
    scope: kotlinx.coroutines.CoroutineScope,
    setIsLoading: (Boolean) -> Unit,
    context: Context,
    setSign: (CelestialSignResponse?) -> Unit
) {
    // Loading is set before launching, so the skeleton appears at once, including on a retry from
    // the error card.
    setIsLoading(true)
    scope.launch(Dispatchers.IO) {
        // The profile is read on IO. With no saved profile, every birth field below is null and
        // the service is asked for a sign without birth data.
        val profile = UserProfileManager.loadProfile(context)
        // Birth time is sent as zero-padded hours and minutes with zero seconds, so 9:05 becomes
        // 09:05:00. Gender is sent as the enum constant's name, and birth date as its toString
        // form.
        CelestialApiService.getDailySign(
            birthDate = profile?.birthDate?.toString(),
            birthTime = profile?.birthTime?.let { "%02d:%02d:00".format(it.hour, it.minute) },
            gender = profile?.genderType?.name,
            callback = { result ->
                launch(Dispatchers.Main) {
                    // The result is applied on Main because it writes Compose state. The sign is
                    // stored before loading is cleared, so when the skeleton goes away the screen
                    // reads the new value, and a null result shows the retry error.
                    setSign(result)
                    setIsLoading(false)
                }
            }
        )
    }
}

private fun readMansionIndex(state: MutableIntState): Int = state.intValue

private fun setXiang(state: MutableState<SiXiang>, value: SiXiang) {
    state.value = value
}

private fun setResponse(state: MutableState<CelestialSignResponse?>, value: CelestialSignResponse?) {
    state.value = value
}

private fun writeMansionIndex(state: MutableIntState, value: Int) {
    state.intValue = value
}

/** 取签文所在宿的分享模板（阻塞调用，在 IO 线程上用）；失败时为 null。 */
private fun shareTemplate(sign: CelestialSignResponse): XiuShareTemplateResponse? {
    // Returns whatever the callback stored before getShareTemplate returned. If the callback
    // stored nothing by then, the result is null.
    var template: XiuShareTemplateResponse? = null
    CelestialApiService.getShareTemplate(xiuName = sign.xiuName) { template = it }
    return template
}
