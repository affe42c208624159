/*
 * Builds one scrolling moon-phase page in which each section reads its own remembered state
 * holder, filled by MoonApiService requests that start once on first composition. Requests run on
 * Dispatchers.IO, and the inline callbacks write results back through scope.launch, so those state
 * writes run in the composition's coroutine scope. Most sections show their data when it is
 * present, an unavailable message once their loaded flag is set, and a loading text otherwise.
 * Wish creation, wish opening and history loading all use refreshWishes. A second effect scrolls
 * to the personality block once it has loaded and has been positioned.
 */
package com.evvorio.app.presentation.ui.screens.moonphase

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evvorio.app.data.MoonApiService
import com.evvorio.app.data.MoonPersonalityResponse
import com.evvorio.app.data.MoonPhaseInfoResponse
import com.evvorio.app.data.MoonWellnessResponse
import com.evvorio.app.data.MoonWellnessWeeklyResponse
import com.evvorio.app.data.MoonWishCreateRequest
import com.evvorio.app.data.MoonWishResponse
import com.evvorio.app.data.MoonWishStatsResponse
import com.evvorio.app.data.PersonalMoonWellnessResponse
import com.evvorio.app.data.UserProfileManager
import com.evvorio.app.presentation.ui.components.CelestialHeader
import com.evvorio.app.presentation.ui.components.InkBackground
import com.evvorio.app.presentation.ui.components.InkButtonPrimary
import com.evvorio.app.presentation.ui.components.InkButtonSecondary
import com.evvorio.app.presentation.ui.components.InkCardOutlined
import com.evvorio.app.presentation.ui.components.InkDetailSectionHeader
import com.evvorio.app.presentation.ui.components.InkTextField
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import com.evvorio.app.presentation.ui.theme.inkKaiFamily
import java.time.LocalDate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** 开瓶时可选的心愿状态：代码 → 文案。 */
private val WISH_OPEN_STATUSES = listOf("ACHIEVED" to "已实现", "IN_PROGRESS" to "在路上", "CONTINUED" to "再许一月")

/**
 * 月相页：今日月相、月相养生（今日 / 本周 / 按日主五行）、出生月相性格、新月许愿与满月开瓶、心愿历史与统计。
 *
 * @param focusPersonality 为 true 时，性格解析载入后滚动到该段
 */
@Composable
fun MoonPhaseScreen(
    onNavigateBack: () -> Unit = NoOpMoonPhaseAction,
    focusPersonality: Boolean = false,
) {
    val context = LocalContext.current
    val colors = InkWashTheme.colors
    val scope = rememberCoroutineScope()
    val scrollState = rememberScrollState()
    // Remembered once, so every request from this screen sends the same ISO date
    // (LocalDate.toString gives yyyy-MM-dd), even if the page stays open past midnight.
    val todayStr = remember { LocalDate.now().toString() }
    // The profile is read once. hasBirthData is not remembered, but it is derived from this
    // remembered profile on every recomposition, so it stays consistent with it.
    val userProfile = remember { UserProfileManager.loadProfile(context) }
    val hasBirthData = userProfile?.hasBirthInfo == true

    val phaseInfo = remember { mutableStateOf<MoonPhaseInfoResponse?>(null) }
    val personality = remember { mutableStateOf<MoonPersonalityResponse?>(null) }
    // Each loaded flag separates "still loading" from "finished without data", so a section can
    // choose between 载入中… and its unavailable message.
    val personalityLoaded = remember { mutableStateOf(false) }
    val wellness = remember { mutableStateOf<MoonWellnessResponse?>(null) }
    val wellnessLoaded = remember { mutableStateOf(false) }
    val weekly = remember { mutableStateOf<MoonWellnessWeeklyResponse?>(null) }
    val weeklyLoaded = remember { mutableStateOf(false) }
    val dayMasterElement = remember { mutableStateOf<String?>(null) }
    val personalWellness = remember { mutableStateOf<PersonalMoonWellnessResponse?>(null) }
    val personalLoaded = remember { mutableStateOf(false) }
    val currentWish = remember { mutableStateOf<MoonWishResponse?>(null) }
    val readyToOpen = remember { mutableStateOf<List<MoonWishResponse>>(emptyList()) }
    // The type is nullable but it starts as an empty string and is always read through orEmpty or
    // isNullOrBlank, so null and empty are treated alike.
    val wishText = remember { mutableStateOf<String?>("") }
    val isCreating = remember { mutableStateOf(false) }
    val createError = remember { mutableStateOf<String?>(null) }
    val isOpening = remember { mutableStateOf(false) }
    val openedResult = remember { mutableStateOf<MoonWishResponse?>(null) }
    val openError = remember { mutableStateOf<String?>(null) }
    val historyExpanded = remember { mutableStateOf(false) }
    val historyLoaded = remember { mutableStateOf(false) }
    val stats = remember { mutableStateOf<MoonWishStatsResponse?>(null) }
    val history = remember { mutableStateOf<List<MoonWishResponse>?>(null) }
    // -1 means the personality block has not been positioned yet. The scroll effect ignores
    // negative values, and the block's onGloballyPositioned replaces this with its y offset in
    // pixels inside the scrolling column.
    val personalityY = remember { mutableFloatStateOf(-1f) }

    // 心愿状态：当前封存的心愿与到期可开的心愿
    fun refreshWishes() {
        // The two getters are started one after the other without waiting for their results. Each
        // callback posts its value back through scope.launch, so currentWish and readyToOpen can
        // update in either order.
        scope.launch(Dispatchers.IO) {
            MoonApiService.getCurrentWish { wish -> scope.launch { currentWish.value = wish } }
            MoonApiService.getReadyToOpen { list -> scope.launch { readyToOpen.value = list } }
            // History is reloaded only if it was fetched before, so a history section that was
            // never expanded makes no request here. The load action is given the same state
            // holders that the expand button uses.
            if (historyLoaded.value) WishHistoryLoadAction(scope, stats, history, historyLoaded).run()
        }
    }

    // Keyed on Unit, so it runs once per entry into composition. The calls are issued in order on
    // IO, and refreshWishes runs only after the withContext block returns.
    LaunchedEffect(Unit) {
        withContext(Dispatchers.IO) {
            MoonApiService.getPhaseInfo(todayStr, PhaseInfoHandler(scope, phaseInfo))
            MoonApiService.getWellness(todayStr, WellnessCallback(scope, wellness, wellnessLoaded))
            MoonApiService.getWellnessWeekly(todayStr, WeeklyWellnessCallback(scope, weekly, weeklyLoaded))
            // The personality request needs a birth date. Without one, the flag is set at once so
            // the section leaves its loading state, and a focusPersonality request can still
            // scroll to the prompt.
            val birthDate = userProfile?.birthDate
            if (birthDate != null) {
                MoonApiService.getPersonality(birthDate.toString(), todayStr, PersonalityCallback(scope, personality, personalityLoaded))
            } else {
                scope.launch { personalityLoaded.value = true }
            }
            // dayMasterElement is passed here as a state holder, and the wish button later reads
            // its value and sends it with createWish. It may still be null if this has not set it.
            loadMoonPersonalData(hasBirthData, userProfile, context, todayStr, dayMasterElement, personalWellness, personalLoaded)
        }
        refreshWishes()
    }
    // Re-runs whenever the focus flag, the loaded flag or the measured y changes. A later layout
    // pass that moves the block therefore triggers another animated scroll. The y value is
    // truncated to whole pixels, so 1240.6 scrolls to 1240.
    LaunchedEffect(focusPersonality, personalityLoaded.value, personalityY.floatValue) {
        if (focusPersonality && personalityLoaded.value && personalityY.floatValue >= 0f) {
            scrollState.animateScrollTo(personalityY.floatValue.toInt())
        }
    }

    InkBackground {
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(scrollState).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp)
        ) {
            CelestialHeader(title = "月相", onBack = onNavigateBack)

            // ── 今日月相 ──
            MoonSection("今日月相") {
                val info = phaseInfo.value
                if (info == null) {
                    MoonText("月相推算中…")
                } else {
                    Text(info.phaseChinese, color = colors.starGold, fontSize = 24.sp, fontWeight = FontWeight.Bold, fontFamily = inkKaiFamily)
                    // Formatted with one decimal in the default locale, so a moonAge of 14.76
                    // shows as 月龄 14.8 天.
                    MoonText("月龄 ${"%.1f".format(info.moonAge)} 天")
                    MoonText("下一个满月：${info.nextFullMoonDate}　下一个新月：${info.nextNewMoonDate}")
                }
            }

            // ── 月相养生 ──
            MoonSection("今日养生") {
                val w = wellness.value
                // Order matters here. Data wins over the loaded flag, and the loading text shows
                // only while neither is set.
                when {
                    w != null -> {
                        MoonText(w.oneLiner, strong = true)
                        MoonText("养身：${w.healthTip}")
                        MoonText("运动：${w.exerciseTip}")
                        MoonText("情志：${w.emotionTip}")
                        if (w.tcmReference.isNotBlank()) MoonText("典出：${w.tcmReference}")
                    }
                    wellnessLoaded.value -> MoonText("养生指引暂不可用")
                    else -> MoonText("载入中…")
                }
            }

            MoonSection("本周月相") {
                val wk = weekly.value
                if (wk != null) {
                    MoonText(wk.weeklyTheme, strong = true)
                    // takeLast(5) keeps the last five characters of each date, for example the
                    // month-day part of a yyyy-MM-dd string.
                    wk.days.forEach { day -> MoonText("${day.date.takeLast(5)}　${day.phaseName}　${day.oneLiner}") }
                    wk.bestDay?.let { MoonText("本周宜：${it.date.takeLast(5)} ${it.recommendation}") }
                } else {
                    MoonText(if (weeklyLoaded.value) "本周指引暂不可用" else "载入中…")
                }
            }

            MoonSection("个人调养") {
                val pw = personalWellness.value
                when {
                    // Birth data is checked first, so the prompt shows even if personalWellness
                    // holds a value.
                    !hasBirthData -> MoonText("填写出生信息后，可按日主五行给出调养建议")
                    pw != null -> {
                        MoonText("日主${pw.dayMasterElementChinese} · ${pw.phaseElementRelationLabel} · ${pw.wellnessScore} 分 ${pw.wellnessScoreLabel}", strong = true)
                        MoonText(pw.personalHealthAdjustment)
                        MoonText(pw.personalDietaryAdjustment)
                        if (pw.personalTeaRecommendation.isNotBlank()) MoonText("宜饮：${pw.personalTeaRecommendation}")
                        pw.personalCautions.forEach { MoonText("· $it") }
                    }
                    personalLoaded.value -> MoonText("个人调养暂不可用")
                    else -> MoonText("载入中…")
                }
            }

            // ── 月亮性格 ──
            Column(Modifier.onGloballyPositioned { personalityY.floatValue = it.positionInParent().y }) {
                // This section sits inside a wrapper Column whose onGloballyPositioned feeds
                // personalityY. The wrapper's position, not the header's, is the scroll target.
                MoonSection("月亮性格") {
                    val p = personality.value
                    when {
                        !hasBirthData -> MoonText("填写出生日期后可查看出生月相性格")
                        p != null -> {
                            Text(p.personalityName, color = colors.starGold, fontSize = 20.sp, fontFamily = inkKaiFamily)
                            MoonText(p.personalitySubtitle)
                            MoonText(p.traits)
                            MoonText("今日共鸣 ${p.resonanceToday} · ${p.resonanceLabel}", strong = true)
                            MoonText(p.todayAdvice)
                            if (p.highResonanceDays.isNotEmpty()) {
                                // Each high-resonance day is formatted by DayOfMonthFormatter and
                                // the results are joined with 、.
                                MoonText("本月高共鸣日：" + p.highResonanceDays.joinToString("、") { DayOfMonthFormatter(it) })
                            }
                        }
                        personalityLoaded.value -> MoonText("性格解析暂不可用")
                        else -> MoonText("载入中…")
                    }
                }
            }

            // ── 新月许愿 ──
            MoonSection("月下心愿") {
                // While a wish is sealed, the input and button are hidden. The ready-to-open cards
                // below render in both branches.
                val sealed = currentWish.value
                if (sealed != null) {
                    MoonText("已封存：「${sealed.wishText}」", strong = true)
                    MoonText("${sealed.openDate} 满月可开瓶")
                } else {
                    InkTextField(
                        value = wishText.value.orEmpty(),
                        onValueChange = WishTextInputHandler(wishText),
                        placeholder = "写下一个心愿（200 字内）",
                        singleLine = false
                    )
                    Spacer(Modifier.height(8.dp))
                    // Enabled only when no creation is running and the text is not blank. The text
                    // is trimmed before it is sent, so surrounding spaces never reach the request.
                    InkButtonPrimary(
                        text = if (isCreating.value) "封存中…" else "许愿",
                        enabled = !isCreating.value && !wishText.value.isNullOrBlank(),
                        onClick = {
                            val text = wishText.value.orEmpty().trim()
                            isCreating.value = true
                            createError.value = null
                            scope.launch(Dispatchers.IO) {
                                // The callback always clears isCreating first. A non-null wish
                                // counts as success: the input is emptied and refreshWishes
                                // re-queries, so the sealed branch replaces the input. A null wish
                                // shows the error text instead.
                                MoonApiService.createWish(MoonWishCreateRequest(text, dayMasterElement = dayMasterElement.value)) { wish ->
                                    scope.launch {
                                        isCreating.value = false
                                        if (wish != null) {
                                            wishText.value = ""
                                            refreshWishes()
                                        } else {
                                            createError.value = "许愿失败，请确认已登录后重试"
                                        }
                                    }
                                }
                            }
                        }
                    )
                    createError.value?.let { Text(it, color = colors.cinnabar, fontSize = 12.sp) }
                }
                // Each ready wish gets one button per WISH_OPEN_STATUSES entry, three in all.
                // isOpening is shared by every card, so starting any open disables all the
                // buttons. The action is built before the IO launch and receives refreshWishes as
                // its refresh callback.
                readyToOpen.value.forEach { wish ->
                    InkCardOutlined(Modifier.fillMaxWidth()) {
                        MoonText("「${wish.wishText}」到期可开瓶", strong = true)
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            WISH_OPEN_STATUSES.forEach { (code, label) ->
                                InkButtonSecondary(label, enabled = !isOpening.value, onClick = {
                                    isOpening.value = true
                                    openError.value = null
                                    val action = OpenWishAction(wish, code, scope, { refreshWishes() }, isOpening, openedResult, openError)
                                    scope.launch(Dispatchers.IO) { action.run() }
                                })
                            }
                        }
                    }
                }
                // A null status or analysis renders as an empty string, so only the wish text is
                // certain to appear.
                openedResult.value?.let { MoonText("已开瓶：「${it.wishText}」${it.statusChinese ?: ""} ${it.elementMatchAnalysis ?: ""}") }
                openError.value?.let { Text(it, color = colors.cinnabar, fontSize = 12.sp) }
            }

            // ── 心愿历史 ──
            MoonSection("心愿历史") {
                // The toggle action runs first, and then the new value is read. History is fetched
                // only when the section is now expanded and has never loaded. Collapsing and
                // expanding again does not fetch it a second time.
                InkButtonSecondary(if (historyExpanded.value) "收起" else "展开", onClick = {
                    ToggleExpandedAction(historyExpanded)()
                    if (historyExpanded.value && !historyLoaded.value) {
                        scope.launch(Dispatchers.IO) { WishHistoryLoadAction(scope, stats, history, historyLoaded).run() }
                    }
                })
                if (historyExpanded.value) {
                    stats.value?.let {
                        // achievementRate is multiplied by 100 and shown with no decimals, so
                        // 0.666 shows as 67%.
                        MoonText("共 ${it.totalWishes} 愿 · 已实现 ${it.achievedCount} · 在路上 ${it.inProgressCount} · 续愿 ${it.continuedCount} · 实现率 ${"%.0f".format(it.achievementRate * 100)}%")
                    }
                    val list = history.value
                    when {
                        // null means the history has not arrived yet, while an empty list means
                        // the user has no wishes.
                        list == null -> MoonText("载入中…")
                        list.isEmpty() -> MoonText("还没有心愿")
                        else -> list.forEach { MoonText("${it.createdDate}　「${it.wishText}」　${it.statusChinese ?: it.status}") }
                    }
                }
            }
        }
    }
}

/**
 * Places the star-gold section header above the content, with 6 dp between children, and runs the
 * content in ColumnScope.
 */
@Composable
private fun MoonSection(title: String, content: @Composable ColumnScope.() -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        InkDetailSectionHeader(title = title, accentColor = InkWashTheme.colors.starGold)
        content()
    }
}

/**
 * strong switches both the colour (paperNew instead of paperAged) and the weight (bold); size and
 * line height stay fixed.
 */
@Composable
private fun MoonText(text: String, strong: Boolean = false) {
    val colors = InkWashTheme.colors
    Text(
        text = text,
        color = if (strong) colors.paperNew else colors.paperAged,
        fontSize = 13.sp,
        lineHeight = 20.sp,
        fontWeight = if (strong) FontWeight.Bold else FontWeight.Normal,
        fontFamily = inkKaiFamily
    )
}
