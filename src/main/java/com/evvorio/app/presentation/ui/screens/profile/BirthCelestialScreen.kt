/*
 * Shows the sky at the user's moment of birth, built from the profile saved on the device.
 * BirthCelestialScreen loads the profile once and turns it into a narrative with
 * BirthCelestialNarrator. With no narrative it shows an empty-state prompt; otherwise it shows a
 * scrolling stack of cards. The first card layers BirthNightSky under a draggable moon. The sky
 * gets a reveal fraction and scrolls with parallax, and the moon's Animatable age springs back to
 * the birth age. The poem lines and the visibility bars fade in once their cards rise past a
 * fraction of the screen height. The helpers below map elements and moon phases to colours and
 * wording.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.EaseOutCubic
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
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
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
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evvorio.app.data.BirthCelestialNarrator
import com.evvorio.app.data.UserProfileManager
import com.evvorio.app.domain.utils.MoonPhaseCalculator.MoonPhase
import com.evvorio.app.presentation.ui.components.InkButtonSecondary
import com.evvorio.app.presentation.ui.components.InkDetailSectionHeader
import com.evvorio.app.presentation.ui.components.InkDisclaimer
import com.evvorio.app.presentation.ui.theme.InkWashColors
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import com.evvorio.app.presentation.ui.theme.inkKaiFamily
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlin.math.sin

/**
 * 生辰天象页 — 出生时刻的天象详情。
 *
 * 竖向墨卷：出生那夜的星空剪影与月相 → 横排三柱 → 天象属性 → 星宿叙事
 * → 月相寓意 → 长诗 → 七宿观测度。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BirthCelestialScreen(onNavigateBack: () -> Unit = {}) {
    val colors = InkWashTheme.colors
    val context = LocalContext.current
    val scrollState = rememberScrollState()
    // This scope belongs to the composition, and the drag callbacks use it to run Animatable's
    // suspend calls. Its jobs are cancelled when the screen leaves composition, so a return
    // animation that is still running just stops.
    val scope = rememberCoroutineScope()
    val density = LocalDensity.current
    // The screen height is converted to pixels because positionInRoot reports pixels. The poem and
    // bar cards compare their top edge against fractions of this value to decide when to reveal.
    val screenHeightPx = with(density) { LocalConfiguration.current.screenHeightDp.dp.toPx() }
    // This remember has no key, so the profile is read from storage only when the screen enters
    // composition. A profile saved while the screen stays on display is not picked up until the
    // screen is composed again.
    val profile = remember { UserProfileManager.loadProfile(context) }
    // The narrative is keyed on the profile object. A null profile gives a null narrative, and
    // that is the only thing that selects the empty state below instead of the full scroll.
    val narrative = remember(profile) { profile?.let { BirthCelestialNarrator.generate(it) } }

    // The top bar container is transparent, so the inkDeepest scaffold colour shows behind the
    // title and the back arrow.
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = {
                    Text(
                        text = "出生天象",
                        style = MaterialTheme.typography.titleMedium,
                        color = colors.paperNew
                    )
                },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
                        Icon(
                            imageVector = Icons.Filled.ArrowBack,
                            contentDescription = "返回",
                            tint = colors.paperNew
                        )
                    }
                },
                colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
                    containerColor = Color.Transparent
                )
            )
        },
        containerColor = colors.inkDeepest
    ) { padding ->
        if (narrative == null) {
            // The empty state fills the padded area and centres a short prompt. Its button reuses
            // onNavigateBack, so the top-bar arrow and the button lead to the same place.
            Box(
                modifier = Modifier.fillMaxSize().padding(padding),
                contentAlignment = Alignment.Center
            ) {
                Column(
                    modifier = Modifier.padding(horizontal = 32.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = "尚未录入生辰",
                        style = MaterialTheme.typography.titleMedium,
                        color = colors.bronze,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(Modifier.height(8.dp))
                    Text(
                        text = "出生天象以生辰起笔。请先在「我的」页完善出生信息，再来看你出生那夜的星空。",
                        style = MaterialTheme.typography.bodySmall,
                        color = colors.paperWeathered,
                        textAlign = TextAlign.Center
                    )
                    Spacer(Modifier.height(16.dp))
                    InkButtonSecondary("返回完善", onNavigateBack)
                }
            }
        } else {
            // The Scaffold padding is applied before verticalScroll, so it stays fixed. The second
            // padding comes after the scroll, so it scrolls with the content. The same scrollState
            // also drives the sky parallax in the first card.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .verticalScroll(scrollState)
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // One shape is shared by the clip, background and border of every card, so the
                // corners stay consistent.
                val cardShape = RoundedCornerShape(2.dp)

                // ═══════ 起手：出生那夜的星空剪影 ═══════
                // 七宿定格分布，主宿以光晕与宿名标明。
                val skyRevealed = remember { mutableStateOf(false) }
                // This effect runs once per entry. The first frames compose with skyRevealed
                // false, so animateFloatAsState starts from 0. The 60 ms delay then flips the
                // target to 1, which produces the 1800 ms ease-out. If the target started at 1,
                // the state would begin at 1 and nothing would animate.
                LaunchedEffect(Unit) {
                    kotlinx.coroutines.delay(60)
                    skyRevealed.value = true
                }
                // The single skyReveal fraction feeds BirthNightSky's staged drawing and the alpha
                // of the header column. The stars, lines, mansions and text therefore unfold on
                // one shared timeline.
                val skyReveal by animateFloatAsState(
                    targetValue = if (skyRevealed.value) 1f else 0f,
                    animationSpec = tween(durationMillis = 1800, easing = EaseOutCubic),
                    label = "heroReveal"
                )
                // The outer clip keeps the translated sky layer inside the rounded card, so
                // parallax never draws past its edges.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(cardShape)
                        .background(colors.inkDense, cardShape)
                        .border(1.dp, colors.inkWash.copy(alpha = 0.3f), cardShape)
                ) {
                    // 星空随页面滚动做视差
                    Box(
                        modifier = Modifier
                            .matchParentSize()
                            .graphicsLayer { translationY = scrollState.value * 0.5f }
                    ) {
                        // The wrapping layer moves the sky down by half the scroll offset. After
                        // 200 px of scrolling, the card has moved up 200 px but the sky net only
                        // 100 px, so it drifts slower than the page. matchParentSize gives the sky
                        // the size that the header column sets for the card.
                        BirthNightSky(narrative.visibility, narrative.dominantIndex, skyReveal)
                    }

                    // ─── 卷首：节令题 + 月相 + 主宿月相标题 + 日期 ───
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(24.dp)
                            .graphicsLayer { alpha = skyReveal },
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // 节令前缀
                        Text(
                            text = narrative.seasonPrefix,
                            style = MaterialTheme.typography.labelSmall,
                            color = colors.info,
                            letterSpacing = 1.sp,
                            modifier = Modifier
                                .border(1.dp, colors.info.copy(alpha = 0.3f), cardShape)
                                .padding(horizontal = 8.dp, vertical = 2.dp)
                        )

                        Spacer(Modifier.height(16.dp))

                        // ─── 可拖动的月亮：横向拖动浏览整月圆缺，松手回到出生时的月龄 ───
                        val glowAlpha = rememberInfiniteTransition(label = "moonGlow").animateFloat(
                            initialValue = 0.10f, targetValue = 0.22f,
                            animationSpec = infiniteRepeatable(
                                animation = tween(3600, easing = LinearEasing),
                                repeatMode = RepeatMode.Reverse
                            ),
                            label = "moonGlowAlpha"
                        )
                        // This constant is the upper bound of moon age. The drawing turns age into
                        // a phase fraction by dividing by it, and both the drag and the birth age
                        // are clamped to 0..29.53.
                        val synodicMonth = 29.53f
                        // The birth age is clamped so the shadow formula always receives a phase
                        // between 0 and 1. Every drag value and the value the moon returns to are
                        // kept in this range.
                        val birthMoonAge = narrative.moonAge.toFloat().coerceIn(0f, synodicMonth)
                        // The Animatable holds the age currently drawn. It starts at the birth
                        // age, changes instantly while dragging, and animates back when the drag
                        // ends.
                        val moonAge = remember { Animatable(birthMoonAge) }
                        // This flag separates an active or returning drag from the moon at rest.
                        // The hint text below reads it.
                        var isDragging by remember { mutableStateOf(false) }
                        Box(
                            modifier = Modifier
                                .size(64.dp)
                                .draggable(
                                    state = rememberDraggableState { delta ->
                                        isDragging = true
                                        // Each horizontal delta launches a snapTo at 8 px per day.
                                        // Dragging 80 px to the right advances the age by 10 days,
                                        // and dragging left moves it back. The value is clamped at
                                        // 0 and 29.53 instead of wrapping around.
                                        scope.launch {
                                            moonAge.snapTo((moonAge.value + delta / 8f).coerceIn(0f, synodicMonth))
                                        }
                                    },
                                    orientation = Orientation.Horizontal,
                                    onDragStopped = {
                                        scope.launch {
                                            // On release the age eases back to the birth value
                                            // over 600 ms. isDragging is cleared only after
                                            // animateTo returns, so the hint keeps showing the
                                            // numeric age during the return.
                                            moonAge.animateTo(birthMoonAge, tween(600))
                                            isDragging = false
                                        }
                                    }
                                ),
                            contentAlignment = Alignment.Center
                        ) {
                            val moonLight = colors.paperNew
                            val moonShadow = colors.inkDeepest
                            // moonAge and glowAlpha are read inside the draw block, so each drag
                            // step and each glow tick redraws only the canvas.
                            Canvas(modifier = Modifier.size(48.dp)) {
                                // The phase fraction runs from 0 at new moon, through 0.5 at full
                                // moon, to 1 at the next new moon.
                                val phase = moonAge.value / synodicMonth
                                val glowRadius = size.minDimension / 2f
                                // The glow disc fills the whole canvas. Its alpha swings between
                                // 0.10 and 0.22 over 3.6 s in each direction, which gives the moon
                                // a slow breathing halo.
                                drawCircle(color = moonLight.copy(alpha = glowAlpha.value), radius = glowRadius)
                                // The lit disc uses 78 % of the glow radius. In the 48 dp canvas
                                // the glow radius is 24 dp and the moon about 18.7 dp, which
                                // leaves a visible ring of glow.
                                val moonRadius = glowRadius * 0.78f
                                drawCircle(color = moonLight, radius = moonRadius)
                                // 阴影圆沿 x 平移：朔时与月面重合，望时完全移出
                                val shadowDx = 2f * moonRadius *
                                    (if (phase <= 0.5f) -phase * 2f else (1f - phase) * 2f)
                                // The shadow is an equal circle shifted by shadowDx. At phase 0
                                // the offset is 0 and the shadow covers the moon fully. At 0.25 it
                                // is minus one radius, so the right half is lit. At 0.5 it is
                                // minus two radii and fully clear. At 0.75 it is plus one radius,
                                // so the left half is lit. Clipping to the moon's oval keeps the
                                // shadow off the glow ring.
                                clipPath(Path().apply { addOval(Rect(center, moonRadius)) }) {
                                    drawCircle(
                                        color = moonShadow,
                                        radius = moonRadius,
                                        center = Offset(center.x + shadowDx, center.y)
                                    )
                                }
                            }
                        }

                        Spacer(Modifier.height(6.dp))

                        // The hint invites dragging only when the moon is at rest and within 0.3
                        // day of the birth age. Otherwise it shows the current age with one
                        // decimal, for example 14.8.
                        val moonHint = if (!isDragging && abs(moonAge.value - birthMoonAge) <= 0.3f) {
                            "◂ 拖一拖月亮，看整月圆缺 ▸"
                        } else {
                            "月龄 ${String.format("%.1f", moonAge.value)} 日"
                        }
                        Text(
                            text = moonHint,
                            style = MaterialTheme.typography.labelSmall,
                            color = colors.paperWeathered.copy(alpha = 0.65f),
                            letterSpacing = 1.sp
                        )

                        Spacer(Modifier.height(12.dp))

                        // 主宿 + 月相标题
                        val heroText = if (narrative.submerged) {
                            "苍龙潜渊 · ${getMoonDescription(narrative.moonPhase)}"
                        } else {
                            "${narrative.dominantMansion}宿 · ${getMoonDescription(narrative.moonPhase)}"
                        }
                        // A submerged narrative replaces the mansion name with a fixed phrase.
                        // Both variants add the phase wording from getMoonDescription, and the
                        // line fades in with the rest of the header.
                        Text(
                            text = heroText,
                            style = MaterialTheme.typography.titleLarge,
                            color = colors.paperNew,
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Center,
                            letterSpacing = 3.sp
                        )

                        Spacer(Modifier.height(8.dp))

                        // 出生日期
                        Text(
                            text = narrative.dateDisplay,
                            style = MaterialTheme.typography.bodySmall,
                            color = colors.paperWeathered,
                            textAlign = TextAlign.Center,
                            letterSpacing = 1.sp
                        )
                    }
                }

                // ─── 横排三柱 ───
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(colors.inkDense, cardShape)
                        .border(1.dp, colors.inkWash.copy(alpha = 0.3f), cardShape)
                        .padding(vertical = 14.dp),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                    verticalAlignment = Alignment.Top
                ) {
                    // Each pillar gets its own accent colour. SpaceEvenly spreads the three pills
                    // across the card width.
                    CelestialInfoPill("年柱", narrative.yearPillar, colors.elementWood)
                    CelestialInfoPill("月柱", narrative.monthPillar, colors.bronze)
                    CelestialInfoPill("日柱", narrative.dayPillar, colors.cinnabar)
                }

                // ═══════ 天象属性 ═══════
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(colors.inkDense, cardShape)
                        .border(1.dp, colors.inkWash.copy(alpha = 0.3f), cardShape)
                        .padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(14.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    // This card lists attributes as rows of dot, label, value and optional detail,
                    // built by CelestialAttributeRow.
                    InkDetailSectionHeader("天象属性", accentColor = colors.bronze, showDivider = true)

                    // 主导宿 + 部位 + 五行
                    CelestialAttributeRow(
                        label = "主宿",
                        value = if (narrative.submerged) "苍龙潜渊" else "${narrative.dominantMansion}宿",
                        detail = if (narrative.submerged) "七宿伏没" else narrative.mansionBodyPart,
                        accent = if (narrative.submerged) colors.paperWeathered else colors.info
                    )
                    // The element row is shown only when a mansion dominates. In the submerged
                    // case the row above already carries a fixed phrase in place of the body part.
                    if (!narrative.submerged) {
                        CelestialAttributeRow(
                            label = "五行",
                            value = narrative.mansionElement,
                            detail = null,
                            accent = getElementColor(narrative.mansionElement, colors)
                        )
                    }

                    // 月相 + 月龄
                    CelestialAttributeRow(
                        label = "月相",
                        value = narrative.moonPhase.displayName,
                        detail = "月龄 ${String.format("%.1f", narrative.moonAge)} 日",
                        accent = colors.paperNew
                    )

                    // 节气（如有）
                    if (narrative.solarTerm != null) {
                        // This row is shown only when the narrative carries a solar term, so many
                        // births show one fewer row in this card.
                        CelestialAttributeRow(
                            label = "节气",
                            value = narrative.solarTerm!!,
                            detail = null,
                            accent = colors.elementWood
                        )
                    }
                }

                // ─── 星宿叙事 ───
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(colors.inkDense, cardShape)
                        .border(1.dp, colors.inkWash.copy(alpha = 0.3f), cardShape)
                        .padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    InkDetailSectionHeader(
                        title = "星宿叙事",
                        accentColor = colors.info,
                        showDivider = true
                    )
                    Text(
                        text = narrative.starDescription,
                        style = MaterialTheme.typography.bodyMedium,
                        color = colors.paperAged
                    )
                }

                // ─── 月相寓意：当命月相的意象描述 ───
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(colors.inkDense, cardShape)
                        .border(1.dp, colors.inkWash.copy(alpha = 0.3f), cardShape)
                        .padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    InkDetailSectionHeader(
                        title = "月相寓意",
                        accentColor = colors.elementWater,
                        showDivider = true
                    )
                    Text(
                        text = narrative.moonDescription,
                        style = MaterialTheme.typography.bodyMedium,
                        color = colors.paperAged
                    )
                }

                // ═══════ 长诗 ═══════
                // 卡片进入屏幕后逐句淡入，最后是落款。
                val poemRevealed = remember { mutableStateOf(false) }
                // The summary is split on full stops, semicolons and newlines, blank pieces are
                // dropped, and the rest are trimmed. The input "A。B；\nC" becomes three lines, A, B
                // and C. Each line is later shown with a full stop added, so semicolons are
                // displayed as full stops.
                val poemLines: List<String> = remember(narrative.poeticSummary) {
                    narrative.poeticSummary.split("。", "；", "\n")
                        .filter { it.isNotBlank() }
                        .map { it.trim() }
                }

                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .onGloballyPositioned { coords ->
                            val top = coords.positionInRoot().y
                            // The poem is revealed once the card's top rises above 80 % of the
                            // screen height. The flag is never reset, so scrolling back up leaves
                            // the poem visible, and a card already high enough on the first layout
                            // reveals at once.
                            if (top < screenHeightPx * 0.8f) poemRevealed.value = true
                        }
                        .background(colors.inkDense, cardShape)
                        .border(1.dp, colors.info.copy(alpha = 0.2f), cardShape)
                        .padding(20.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // 顶部装饰竖线
                    Box(
                        modifier = Modifier
                            .width(3.dp)
                            .height(20.dp)
                            .background(colors.info.copy(alpha = 0.5f), RoundedCornerShape(1.5.dp))
                    )

                    Spacer(Modifier.height(12.dp))

                    // 逐句渐显
                    poemLines.forEachIndexed { index, line ->
                        val lineAlpha by animateFloatAsState(
                            targetValue = if (poemRevealed.value) 1f else 0f,
                            animationSpec = tween(
                                durationMillis = 600,
                                delayMillis = index * 300,
                                easing = EaseOutCubic
                            ),
                            label = "poemLine$index"
                        )
                        Text(
                            text = "$line。",
                            style = MaterialTheme.typography.bodyMedium,
                            color = colors.paperNew,
                            letterSpacing = 1.sp,
                            lineHeight = 26.sp,
                            textAlign = TextAlign.Center,
                            modifier = Modifier.graphicsLayer { alpha = lineAlpha }
                        )
                    }

                    Spacer(Modifier.height(10.dp))

                    // 落款：出生日期，在最后一句之后淡入
                    val sealAlpha by animateFloatAsState(
                        targetValue = if (poemRevealed.value) 1f else 0f,
                        animationSpec = tween(
                            durationMillis = 600,
                            delayMillis = poemLines.size * 300 + 200,
                            easing = EaseOutCubic
                        ),
                        label = "poemSeal"
                    )
                    // The seal waits lines times 300 plus 200 ms. With four lines, the last line
                    // fades from 900 to 1500 ms and the seal from 1400 to 2000 ms, so the date
                    // closes the poem.
                    Text(
                        text = "—— ${narrative.dateDisplay}",
                        style = MaterialTheme.typography.bodySmall,
                        color = colors.bronze.copy(alpha = 0.8f),
                        letterSpacing = 1.sp,
                        modifier = Modifier.graphicsLayer { alpha = sealAlpha }
                    )

                    Spacer(Modifier.height(12.dp))
                    // 底部竖线，与顶部呼应
                    Box(
                        modifier = Modifier
                            .width(3.dp)
                            .height(20.dp)
                            .background(colors.info.copy(alpha = 0.5f), RoundedCornerShape(1.5.dp))
                    )
                }

                // ─── 七宿观测度 ───
                // 仅当 visibility 含完整七值时显示
                if (narrative.visibility.size >= 7) {
                    // The bars use the same one-way reveal pattern as the poem, but with an 88 %
                    // threshold and a 700 ms fill.
                    val barRevealed = remember { mutableStateOf(false) }
                    val barReveal by animateFloatAsState(
                        targetValue = if (barRevealed.value) 1f else 0f,
                        animationSpec = tween(700),
                        label = "xiuBars"
                    )
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .onGloballyPositioned { coords ->
                                if (coords.positionInRoot().y < screenHeightPx * 0.88f)
                                    barRevealed.value = true
                            }
                            .background(colors.inkDense, cardShape)
                            .border(1.dp, colors.inkWash.copy(alpha = 0.3f), cardShape)
                            .padding(16.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        InkDetailSectionHeader(
                            title = "七宿观测度",
                            tag = if (narrative.submerged) "苍龙潜渊" else "${narrative.dominantMansion}宿最明",
                            accentColor = colors.info,
                            showDivider = true
                        )
                        // 每宿一行：宿名、相对最大观测度的横条、百分比
                        val barNames = listOf("角", "亢", "氐", "房", "心", "尾", "箕")
                        // The bars are scaled against the largest value of the whole visibility
                        // list. With a maximum of 0.8, a value of 0.4 gives 50 and a half-length
                        // bar.
                        val maxVal = narrative.visibility.maxOrNull() ?: 1.0
                        var i = 0
                        // Exactly seven rows are drawn in the order of barNames. getOrElse would
                        // fill any missing index with 0.0.
                        while (i < 7) {
                            val v = narrative.visibility.getOrElse(i) { 0.0 }
                            // Only the row whose index equals dominantIndex gets the accent
                            // colour, bold text and the small marker. An index outside 0..6 marks
                            // no row.
                            val isDom = i == narrative.dominantIndex
                            val rawColor = if (isDom) colors.info else colors.paperWeathered.copy(alpha = 0.5f)
                            // A maximum of zero or below sets every percentage and ratio to zero
                            // instead of dividing by it.
                            val pct = if (maxVal > 0) (v / maxVal * 100).roundToInt() else 0
                            val ratio = if (maxVal > 0) (v / maxVal).toFloat() else 0f

                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // 宿名，主宿加「主」标
                                Row(
                                    verticalAlignment = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.spacedBy(3.dp),
                                    modifier = Modifier.width(58.dp)
                                ) {
                                    Text(
                                        text = "${barNames[i]}宿",
                                        style = MaterialTheme.typography.bodySmall,
                                        color = if (isDom) colors.info else colors.paperWeathered,
                                        fontWeight = if (isDom) FontWeight.Bold else FontWeight.Normal
                                    )
                                    if (isDom) {
                                        Text(
                                            text = "主",
                                            style = MaterialTheme.typography.labelSmall,
                                            color = colors.info,
                                            modifier = Modifier
                                                .border(0.5.dp, colors.info.copy(alpha = 0.5f), RoundedCornerShape(1.dp))
                                                .padding(horizontal = 2.dp)
                                        )
                                    }
                                }
                                // 横条：淡底上按相对观测度填充
                                Box(
                                    modifier = Modifier
                                        .weight(1f)
                                        .height(6.dp)
                                        .clip(RoundedCornerShape(1.dp))
                                        .background(colors.inkWash.copy(alpha = 0.1f))
                                ) {
                                    // The fill width is ratio times barReveal, so every bar grows
                                    // from empty to its share while the card reveals. The dominant
                                    // bar uses the accent colour and the others a half-transparent
                                    // paper tone.
                                    Box(
                                        modifier = Modifier
                                            .fillMaxHeight()
                                            .fillMaxWidth(ratio * barReveal)
                                            .clip(RoundedCornerShape(1.dp))
                                            .background(rawColor)
                                    )
                                }
                                // The percentage is printed without a sign and right-aligned in a
                                // fixed 26 dp column, so the numbers line up under each other.
                                Text(
                                    text = "$pct",
                                    style = MaterialTheme.typography.bodySmall,
                                    color = if (isDom) colors.info else colors.paperWeathered.copy(alpha = 0.7f),
                                    fontWeight = if (isDom) FontWeight.Bold else FontWeight.Normal,
                                    textAlign = TextAlign.End,
                                    modifier = Modifier.width(26.dp)
                                )
                            }
                            i += 1
                        }
                    }
                }

                InkDisclaimer()

                Spacer(modifier = Modifier.height(32.dp))
            }
        }
    }
}

// ─────────────────────────────────────────────────────────────
// 辅助组件
// ─────────────────────────────────────────────────────────────

/** 三柱中的单项：标签 + 值 */
@Composable
private fun CelestialInfoPill(label: String, value: String, color: Color) {
    val colors = InkWashTheme.colors
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(
            text = label,
            style = MaterialTheme.typography.labelSmall,
            color = colors.paperWeathered
        )
        Spacer(modifier = Modifier.height(4.dp))
        // The value takes the colour passed by the caller, while the label always uses the muted
        // paper tone.
        Text(
            text = value,
            style = MaterialTheme.typography.titleMedium,
            color = color,
            fontWeight = FontWeight.Bold,
            letterSpacing = 2.sp
        )
    }
}

/** 属性行（点缀圆点 + 标签 + 值 + 副文本） */
@Composable
private fun CelestialAttributeRow(
    label: String,
    value: String,
    detail: String?,
    accent: Color
) {
    val colors = InkWashTheme.colors

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(6.dp)
                .clip(CircleShape)
                .background(accent)
        )
        Spacer(modifier = Modifier.width(10.dp))
        // The fixed 36 dp label width lines up the values of every attribute row, whatever the
        // label length.
        Text(
            text = label,
            style = MaterialTheme.typography.bodySmall,
            color = colors.paperWeathered,
            modifier = Modifier.width(36.dp)
        )
        Text(
            text = value,
            style = MaterialTheme.typography.bodyMedium,
            color = accent,
            fontWeight = FontWeight.Medium
        )
        // A null detail drops both the spacer and the text, so rows without detail end right after
        // the value.
        if (detail != null) {
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                text = detail,
                style = MaterialTheme.typography.labelSmall,
                color = colors.paperWeathered.copy(alpha = 0.7f)
            )
        }
    }
}

/** 五行颜色映射 — 金/火/水/木/月/日/土 ↔ InkWashColors */
internal fun getElementColor(element: String, colors: InkWashColors): Color {
    // This maps the five elements plus sun and moon characters to theme colours. Any other string
    // falls back to the muted paper colour, so an unexpected element still renders.
    return when (element) {
        "金" -> colors.elementMetal
        "火" -> colors.elementFire
        "水" -> colors.elementWater
        "木" -> colors.elementWood
        "土" -> colors.elementEarth
        "日" -> colors.cinnabar
        "月" -> colors.starGold
        else -> colors.paperWeathered
    }
}

/**
 * 出生那夜的星空：闪烁的底星、七宿连线、按观测度依次点亮的七宿，
 * 主宿带脉动光晕与宿名。
 */
@Composable
private fun BirthNightSky(
    visibility: List<Double>,
    dominantIndex: Int,
    reveal: Float
) {
    val colors = InkWashTheme.colors
    val textMeasurer = rememberTextMeasurer()
    // One infinite transition drives both the star twinkle and the dominant halo pulse, so they
    // share a lifecycle with this composable.
    val transition = rememberInfiniteTransition(label = "birthNightSky")
    // The phase runs linearly from 0 to 2π and restarts every 4.2 s. Because sine at 2π equals
    // sine at 0, the twinkle loops without a jump.
    val twinkle by transition.animateFloat(
        initialValue = 0f,
        targetValue = (2f * Math.PI).toFloat(),
        animationSpec = infiniteRepeatable(
            animation = tween(4200, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "birthStarPhase"
    )
    // This value swings from 0.5 to 1 and back every 2.2 s. It only scales the alpha of the
    // dominant mansion's halo.
    val rahuPulse by transition.animateFloat(
        initialValue = 0.5f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(2200, easing = LinearEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "dutyPulse"
    )
    // 七宿在画布上的相对坐标
    val anchors = remember {
        // The anchors are fractions of canvas width and height, so the figure scales with the
        // card. Their order matches mansionNames and the visibility indices.
        listOf(
            0.08f to 0.74f, // 角
            0.21f to 0.56f, // 亢
            0.34f to 0.44f, // 氐
            0.48f to 0.38f, // 房
            0.62f to 0.44f, // 心
            0.76f to 0.32f, // 尾
            0.90f to 0.20f  // 箕
        )
    }
    val mansionNames = remember { listOf("角", "亢", "氐", "房", "心", "尾", "箕") }
    // 按观测度由暗到亮排名，决定点亮的先后
    val lightRank = remember(visibility) {
        if (visibility.size >= 7) {
            // The first seven values are ranked from dimmest to brightest. [0.5, 0.9, 0.1, 0.7,
            // 0.3, 0.8, 0.6] gives rank 0 to index 2 and rank 6 to index 1. The sort is stable, so
            // equal values keep index order.
            visibility.take(7).withIndex().sortedWith { a, b -> a.value.compareTo(b.value) }
                .mapIndexed { rank, indexed -> indexed.index to rank }.toMap()
        } else emptyMap()
    }

    Canvas(modifier = Modifier.fillMaxSize()) {
        // The background stars fade in fast. With a multiplier of 3.3 they reach full strength
        // when reveal is about 0.30.
        val water = (reveal * 3.3f).coerceIn(0f, 1f)

        // 底星闪烁，随入场渐显
        val stars = 42
        for (i in 0 until stars) {
            // Positions come from the index alone, so the field is the same every frame. For i =
            // 1, x is 168 mod 100, which gives 0.68 of the width, and y is 106 mod 100, which
            // gives 0.06 of the height.
            val x = ((i * 137 + 31) % 100) / 100f * size.width
            val y = ((i * 89 + 17) % 100) / 100f * size.height
            // Star alpha ranges from 0.10 to 0.38. Each star's sine is offset by 1.7 rad per
            // index, so neighbours do not pulse together. Radii cycle through 0.7, 1.05 and 1.4 dp
            // by index.
            val alpha = 0.10f + 0.28f * (0.5f + 0.5f * sin(twinkle + i * 1.7f))
            drawCircle(
                color = colors.paperNew.copy(alpha = alpha * water),
                radius = 0.7.dp.toPx() + (i % 3) * 0.35.dp.toPx(),
                center = Offset(x, y)
            )
        }

        // With fewer than seven values only the twinkling background is drawn, with no lines,
        // mansions or label.
        if (visibility.size < 7) return@Canvas
        // The peak of the first seven values is the divisor for intensity. A peak of zero or below
        // is replaced by 1.0, so the division is always defined.
        val peak = (visibility.take(7).maxOrNull() ?: 1.0).let { if (it > 0) it else 1.0 }

        // 七宿连线（角→亢→氐→房→心→尾→箕）
        val linkAlpha = ((reveal - 0.72f) * 4f).coerceIn(0f, 1f)
        // The linking lines start at reveal 0.72 and reach full alpha at 0.97, after most mansions
        // have lit. Six segments join neighbouring anchors from the first mansion to the last.
        if (linkAlpha > 0.01f) {
            for (i in 0 until 6) {
                drawLine(
                    color = colors.info.copy(alpha = 0.30f * linkAlpha),
                    start = Offset(anchors[i].first * size.width, anchors[i].second * size.height),
                    end = Offset(anchors[i + 1].first * size.width, anchors[i + 1].second * size.height),
                    strokeWidth = 1.dp.toPx()
                )
            }
        }

        for (i in 0 until 7) {
            val rank = lightRank[i] ?: 0
            // Each mansion gets a progress slot one tenth of the reveal wide, offset by its rank.
            // Rank 0 lights between reveal 0.22 and 0.32, and rank 6 between 0.82 and 0.92, so the
            // dimmest mansion appears first and the brightest last.
            val progress = ((reveal * 10f) - 2.2f - rank).coerceIn(0f, 1f)
            if (progress < 0.01f) continue
            val cx = anchors[i].first * size.width
            val cy = anchors[i].second * size.height
            val center = Offset(cx, cy)

            val intensity = (visibility[i] / peak).toFloat()
            // The radius is 2.2 dp plus up to 2.8 dp by intensity, and progress scales it from
            // half to full size. The brightest mansion ends at 5 dp.
            val r = (2.2.dp.toPx() + 2.8.dp.toPx() * intensity) * (0.5f + 0.5f * progress)
            // The mansion at dominantIndex is drawn in the accent colour. It also gets a radial
            // halo four times its radius, faded by both progress and the pulse.
            val isRahu = i == dominantIndex
            val base = if (isRahu) colors.info else colors.paperNew

            if (isRahu) {
                drawCircle(
                    brush = Brush.radialGradient(
                        colors = listOf(
                            base.copy(alpha = 0.35f * progress * rahuPulse),
                            Color.Transparent
                        ),
                        center = center,
                        radius = r * 4f
                    ),
                    radius = r * 4f,
                    center = center
                )
            }

            // Core alpha goes from 0.55 for the dimmest to 0.95 for the brightest, multiplied by
            // progress, so brighter mansions read stronger.
            drawCircle(
                color = base.copy(alpha = (0.55f + 0.4f * intensity) * progress),
                radius = r,
                center = center
            )

            // Only the dominant mansion is labelled, once its progress passes 0.6. The label alpha
            // reaches 1 at full progress, since 0.4 times 2.5 equals 1.
            if (isRahu && progress > 0.6f) {
                val labelAlpha = ((progress - 0.6f) * 2.5f).coerceIn(0f, 1f)
                val label = textMeasurer.measure(
                    text = mansionNames[i],
                    style = TextStyle(
                        color = colors.info.copy(alpha = labelAlpha),
                        fontSize = 10.sp,
                        fontFamily = inkKaiFamily
                    )
                )
                // The measured label is centred horizontally on the star and placed 3 dp below its
                // final radius, so it never overlaps the disc.
                drawText(
                    textLayoutResult = label,
                    topLeft = Offset(cx - label.size.width / 2f, cy + r + 3.dp.toPx())
                )
            }
        }

    }
}

/**
 * This when is an expression with no else branch, so it must cover every MoonPhase constant.
 * Adding a phase to the enum makes the build fail until a wording is added here.
 */
fun getMoonDescription(phase: MoonPhase): String {
    return when (phase) {
        MoonPhase.NEW_MOON -> "晦暗新月"
        MoonPhase.WAXING_CRESCENT -> "初升蛾眉"
        MoonPhase.FIRST_QUARTER -> "上弦半月"
        MoonPhase.WAXING_GIBBOUS -> "渐盈之月"
        MoonPhase.FULL_MOON -> "满月清辉"
        MoonPhase.WANING_GIBBOUS -> "渐亏之月"
        MoonPhase.LAST_QUARTER -> "下弦残照"
        MoonPhase.WANING_CRESCENT -> "晓月残弦"
    }
}

/**
 * This is the same exhaustive mapping, but with shorter phase labels. It likewise needs a branch
 * for any new MoonPhase constant.
 */
fun getMoonShortName(phase: MoonPhase): String {
    return when (phase) {
        MoonPhase.NEW_MOON -> "朔月"
        MoonPhase.WAXING_CRESCENT -> "蛾眉月"
        MoonPhase.FIRST_QUARTER -> "上弦"
        MoonPhase.WAXING_GIBBOUS -> "盈月"
        MoonPhase.FULL_MOON -> "望月"
        MoonPhase.WANING_GIBBOUS -> "亏月"
        MoonPhase.LAST_QUARTER -> "下弦"
        MoonPhase.WANING_CRESCENT -> "残月"
    }
}
