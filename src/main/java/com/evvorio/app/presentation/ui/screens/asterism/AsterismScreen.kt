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

/**
 * Shows the daily sign at the top, then a tab row of the four SiXiang whose detail content
 * crossfades when the selection changes.
 */
@Composable
fun AsterismScreen(
    onNavigateBack: () -> Unit,
    onNavigateToXiuDetail: (String) -> Unit = {}
) {
    val colors = InkWashTheme.colors
    val dim = InkWashTheme.dimensions
    val context = LocalContext.current
    // Re-read on every recomposition, so a recomposition after midnight yields a new date, which
    // restarts the LaunchedEffect keyed on it and reloads the sign.
    val today = LocalDate.now()

    var selectedSiXiang by remember { mutableStateOf(SiXiang.DRAGON) }
    val activeColor = getSiXiangColor(selectedSiXiang, colors)

    // 每日星令
    var dailySign by remember { mutableStateOf<CelestialSignResponse?>(null) }
    var isLoading by remember { mutableStateOf(true) }
    var isSharing by remember { mutableStateOf(false) }
    val coroutineScope = rememberCoroutineScope()
    val view = LocalView.current
    // This is null when the view's context is not an Activity itself (for example a
    // ContextWrapper); sharing then falls back to the application-level start path below.
    val activity = view.context as? Activity

    // 加载每日星令
    fun loadSign() {
        // Each call starts a new coroutine; Retry from the error card therefore sets isLoading and
        // shows the skeleton again.
        coroutineScope.launch {
            isLoading = true
            try {
                val userId = com.evvorio.app.core.auth.AuthManager.getUserId(context)
                val repo = CelestialSignRepositoryImpl()
                dailySign = repo.getDailySign(userId)
            } catch (e: kotlinx.coroutines.CancellationException) {
                // Cancellation is rethrown so that leaving the screen is not treated as a failed
                // load; every other exception ends in the error card.
                throw e
            } catch (_: Exception) {
                dailySign = null
            } finally {
                // The flag is cleared on success, failure and cancellation alike, so the skeleton
                // never stays up after the coroutine ends.
                isLoading = false
            }
        }
    }

    // 分享今日签文
    fun shareSign() {
        // Sharing is a no-op until a sign has loaded.
        val sign = dailySign ?: return
        // This ignores a tap that arrives while an earlier share coroutine is still running.
        if (isSharing) return
        coroutineScope.launch {
            isSharing = true
            try {
                val shareText = "${sign.xiuName} · ${sign.xiuElement}"
                val intent = Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    putExtra(Intent.EXTRA_TEXT, shareText)
                }
                // A null title leaves the chooser with the system's default heading.
                val chooser = Intent.createChooser(intent, null)
                if (activity != null) {
                    activity.startActivity(chooser)
                } else {
                    // Starting an activity from a non-Activity context requires a new task;
                    // without this flag startActivity throws.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(chooser)
                }
            } finally {
                // The share button is re-enabled even if startActivity throws, for example when no
                // app can handle the intent.
                isSharing = false
            }
        }
    }

    LaunchedEffect(today) {
        // Keyed on the date so the sign loads once per day shown, not on every recomposition.
        loadSign()
    }

    // 切换四象时滚动回顶部
    val scrollState = rememberScrollState()
    LaunchedEffect(selectedSiXiang) {
        // This also runs on first composition, where scrolling to 0 leaves the position unchanged.
        scrollState.scrollTo(0)
    }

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
            icon = {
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
            // Three skeleton lines stand in for the card while the request is in flight.
            InkSkeletonCard(lines = 3)
        } else if (dailySign == null) {
            CelestialError(
                message = "今日星象签文获取失败",
                onRetry = { loadSign() }
            )
        } else {
            // A delegated var cannot be smart-cast, and this branch is reached only after the null
            // check above.
            val sign = dailySign!!
            // 数据卡片
            val moodText = when (sign.mood) {
                "FAVORABLE" -> "吉"
                "CHALLENGING" -> "慎"
                else -> "平"
            }
            // The mapping must match moodText above; any other mood value, including null, falls
            // back to "平" in bronze.
            val moodColor = when (sign.mood) {
                "FAVORABLE" -> colors.success
                "CHALLENGING" -> colors.cinnabar
                else -> colors.bronze
            }

            // Each card has weight 1f, so the three cards split the row into equal thirds.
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
                            tint = colors.starGold
                        )
                    }
                )
                InkQuickStatCard(
                    label = "五行",
                    value = sign.xiuElement,
                    modifier = Modifier.weight(1f),
                    icon = {
                        InkDotGlyph(
                            size = 16.dp,
                            tint = elementColor(sign.xiuElement, colors)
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
                            tint = moodColor
                        )
                    }
                )
            }

            Spacer(modifier = Modifier.height(20.dp))

            // 签文卡片
            DailySignSection(
                sign = sign,
                colors = colors,
                isGenerating = isSharing,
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
            onSelect = { selectedSiXiang = it }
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
            // dayOfYear runs from 1 to 366, so visibility follows the exact day rather than the
            // month.
            val visibility = data.getVisibilityForDay(today.dayOfYear)
            val siXiangColor = getSiXiangColor(siXiang, colors)
            // Season info is chosen by month alone, so it changes only at month boundaries.
            val seasonInfo = getSeasonAsterismInfo(today.month, siXiang)

            // 象意图标的呼吸缩放
            val heroBreath = rememberInfiniteTransition(label = "heroBreath")
            // The icon scales between 0.94 and 1.06 over 2600 ms and then reverses, so one full
            // in-and-out breath takes 5200 ms.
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
                        Box(modifier = Modifier.scale(heroScale)) {
                            SiXiangIcon(
                                siXiang = siXiang,
                                size = 56.dp,
                                color = siXiangColor
                            )
                        }
                    },
                    blobLabel = "${siXiang.direction}${siXiang.displayName}",
                    color = siXiangColor,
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
                        // The three dots form a triangle: one at the top centre, one bottom-left
                        // and one bottom-right. Each dot's radius is a quarter of the width.
                        val s = size.width
                        // A dot centred 0.15·s from the edge with a radius of 0.25·s reaches 0.1·s
                        // past the canvas bound; Canvas does not clip, so the overhang is drawn.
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
                    // This flexible spacer pushes the season badge to the row's end.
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
                    LegendDot(siXiangColor, "宿星")
                    LegendDash(colors.elementWater, true, "银河")
                    LegendDash(siXiangColor, false, getSiXiangBodyLabel(siXiang))
                }
                Spacer(modifier = Modifier.height(20.dp))

                // ====== 七宿巡览 ======
                InkDetailSectionHeader(
                    title = "七宿巡览",
                    subtitle = "${siXiang.direction}${siXiang.displayName}",
                    color = siXiangColor
                )
                Spacer(modifier = Modifier.height(12.dp))
                // 七宿轮播
                MansionCarousel(
                    mansions = data.mansions,
                    siXiangColor = siXiangColor,
                    onNavigateToXiuDetail = { onNavigateToXiuDetail(it) }
                )
                Spacer(modifier = Modifier.height(28.dp))

                // 装饰：阴阳渐变线
                InkDivider(style = InkDividerStyle.YinYao)
                Spacer(modifier = Modifier.height(16.dp))

                // ====== 天象解读 ======
                InkDetailSectionHeader(
                    title = "天象解读",
                    subtitle = seasonInfo.corePhenomenon,
                    color = siXiangColor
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
