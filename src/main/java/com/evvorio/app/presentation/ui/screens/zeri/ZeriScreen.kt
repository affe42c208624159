/*
 * Builds the 择日 screen as a LazyColumn of sections separated by dividers. The month calendar
 * combines per-day results computed locally by ZeriCalculator with almanac entries fetched from
 * the server for the shown month. Server verdicts take precedence where present, and local ones
 * fill the gaps. The shown month and the selected date are remembered at screen level and passed
 * to the calendar, daily activities, specific-activity, personal-selection and PDF items, so a
 * pick in one section moves the others. The zodiac-clash, cesarean and personal sections each own
 * their input, loading, error and result states and reach the server through action objects that
 * get those states. The personal and cesarean sections each keep their running request in a job
 * holder.
 */
package com.evvorio.app.presentation.ui.screens.zeri

import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evvorio.app.calculation.ActivityType
import com.evvorio.app.calculation.ZeriCalculator
import com.evvorio.app.data.SemanticAnalysisApi
import com.evvorio.app.data.UserProfileManager
import com.evvorio.app.domain.model.CalendarEntry
import com.evvorio.app.domain.model.CesareanData
import com.evvorio.app.domain.model.PersonalDateRangeItem
import com.evvorio.app.domain.model.PersonalDateSelectionData
import com.evvorio.app.domain.model.ZodiacClashData
import com.evvorio.app.domain.model.ZodiacClashDay
import com.evvorio.app.domain.model.ZeriResult
import com.evvorio.app.presentation.ui.components.InkDatePickerDialog
import com.evvorio.app.presentation.ui.theme.InkIcons
import com.evvorio.app.presentation.ui.theme.InkWashColors
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import com.evvorio.app.presentation.ui.theme.inkKaiFamily
import java.time.LocalDate
import java.time.YearMonth
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Monday-first headers, matching the leading-blank count computed in MonthCalendarCard.
 */
private val weekdayLabels = listOf("一", "二", "三", "四", "五", "六", "日")
/**
 * Twelve signs, shown by ZodiacClashSection as two rows of six.
 */
private val zodiacs = listOf("鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪")

/**
 * 择日页：月历（本地建除星宿 + 服务端黄道吉凶）、当日宜忌、具体事项择日、生肖冲害刑、
 * 剖腹产择日、个人择吉（需出生档案，否则去"我的"）、导出 PDF 报告与重要说明。
 */
@Composable
fun ZeriScreen(
    onBack: () -> Unit,
    onProfileClick: () -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The calculator is remembered once and used for the month grid, the selected day and the
    // specific-activity search.
    val calculator = remember { ZeriCalculator() }
    val currentMonth = remember { ZeriScreenCurrentMonthInit() }
    val selectedDate = remember { ZeriScreenSelectedDateInit() }
    val calendarApiEntries = remember { mutableStateOf<List<CalendarEntry>>(emptyList()) }
    val calendarLoadError = remember { mutableStateOf<String?>(null) }
    // A counter with no meaning of its own: each increment restarts the calendar-loading effect
    // for the same month.
    val calendarRetryTick = remember { mutableStateOf(0) }

    val month = currentMonth.value
    // Recomputed only when the month changes, not when a day is picked.
    val monthResults = remember(month) { calculator.calculateMonth(month.year, month.monthValue) }
    // Recomputed whenever the selected date changes, including dates outside the shown month.
    val currentResult = remember(selectedDate.value) { calculator.calculate(selectedDate.value) }

    // The server's almanac of the shown month; a retry bumps the tick and loads it again.
    LaunchedEffect(month, calendarRetryTick.value) {
        // The error is cleared before each load, so a retry hides the old message while the new
        // request runs.
        calendarLoadError.value = null
        // The call runs on the IO dispatcher, and a null reply is treated as a failed load.
        val data = withContext(Dispatchers.IO) { SemanticAnalysisApi.callCalendarView(month.year, month.monthValue) }
        // The previous month's entries stay until this line runs. They do not match the new
        // month's dates, because cells match by date string. After a failure the list is empty, so
        // every cell falls back to its local verdict.
        calendarApiEntries.value = data?.entries.orEmpty()
        if (data == null) calendarLoadError.value = ZeriStrings.ERROR_CALENDAR_LOAD
    }

    Column(modifier = Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(top = 16.dp, start = 4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The back button is 48 dp square, a standard touch-target size, and shows the shared
            // backIcon content.
            IconButton(onClick = onBack, modifier = Modifier.size(48.dp), content = backIcon)
            Text(
                text = "择日",
                style = MaterialTheme.typography.headlineMedium.copy(
                    fontWeight = FontWeight.Bold,
                    fontFamily = inkKaiFamily,
                    letterSpacing = 2.sp
                ),
                color = InkWashTheme.colors.bronze
            )
        }
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(horizontal = InkWashTheme.dimensions.screenPadding)
        ) {
            // The calendar item receives the month and selection states, the server entries, the
            // load error and the retry tick.
            item {
                with(
                    ZeriScreenCalendarItem(
                        monthResults, currentMonth, selectedDate, calendarApiEntries, calendarLoadError,
                        calendarRetryTick
                    )
                ) { invoke() }
            }
            // Each section is its own lazy item, so sections scrolled out of view leave
            // composition and lose their plain-remember state.
            item(content = dividerAfterCalendar)
            item { with(ZeriScreenActivitiesItem(currentResult, calculator)) { invoke() } }
            item(content = dividerAfterActivities)
            // This item gets the selected-date state, so tapping one of its dates moves the whole
            // screen's selection.
            item { with(ZeriScreenSpecificActivitiesItem(calculator, selectedDate)) { invoke() } }
            item(content = dividerAfterSpecificActivities)
            item(content = zodiacClashItem)
            item(content = dividerAfterZodiacClash)
            item(content = cesareanItem)
            item(content = dividerAfterCesarean)
            // The personal section gets the profile navigation and the selected date, which seeds
            // its analysis date and range.
            item { with(ZeriScreenPersonalDateItem(onProfileClick, selectedDate)) { invoke() } }
            item(content = dividerAfterPersonalDate)
            // The PDF item gets the context and the screen's coroutine scope along with the
            // selected date.
            item { with(ZeriScreenPdfReportItem(context, scope, selectedDate)) { invoke() } }
            // The disclaimer closes the list, with no divider after it.
            item(content = disclaimerItem)
        }
    }
}

/** 择日数据仓库：生肖冲害刑与剖腹产择日，请求服务端。 */
internal object ZeriRepository {
    /**
     * A direct pass-through to the API. A null reply is returned unchanged for the caller to
     * handle.
     */
    fun getZodiacClash(request: com.evvorio.app.domain.model.ZodiacClashRequest): ZodiacClashData? =
        SemanticAnalysisApi.callZodiacClash(request)

    /**
     * A direct pass-through, like getZodiacClash.
     */
    fun getCesarean(request: com.evvorio.app.domain.model.CesareanRequest): CesareanData? =
        SemanticAnalysisApi.callCesarean(request)
}

/** Holds the running cesarean analysis so the next tap can cancel it. */
class CesareanSectionAnalyzeJobHolder internal constructor() {
    /**
     * The job of the current cesarean request, or null. It is mutable so a later tap can replace
     * or cancel it.
     */
    var j: Job? = null
}

/** The cesarean analysis as a coroutine body: the inputs snapshotted at the tap. */
internal class CesareanSectionAnalyzeWork(
    private val startDate: LocalDate,
    private val endDate: LocalDate,
    private val motherBirthDate: LocalDate,
    private val birthTime: java.time.LocalTime,
    private val babyGender: androidx.compose.runtime.MutableState<String>,
    private val cesareanData: androidx.compose.runtime.MutableState<CesareanData?>,
    private val isLoading: androidx.compose.runtime.MutableState<Boolean>,
    private val error: androidx.compose.runtime.MutableState<String?>,
) : suspend (CoroutineScope) -> Unit {
    /**
     * The dates and birth time were captured as plain values when the object was built. Gender,
     * result, loading and error are passed as state holders, so the routine reads and writes their
     * current values.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        CesareanAnalyzeRoutine(
            startDate, endDate, motherBirthDate, birthTime, babyGender, cesareanData, isLoading, error
        ).run()
    }
}

/** 月历：上下月切换，每日的日期与建除；吉日绿、凶日朱，选中日描边。 */
@Composable
internal fun MonthCalendarCard(
    currentMonth: YearMonth,
    selectedDate: LocalDate,
    monthResults: List<ZeriResult>,
    calendarApiEntries: List<CalendarEntry>,
    onMonthChange: (YearMonth) -> Unit,
    onSelectDate: (LocalDate) -> Unit
) {
    val colors = InkWashTheme.colors
    InkSection(accent = colors.bronze) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // The arrows pass the current month to click objects that report a new month through
            // onMonthChange.
            IconButton(onClick = PreviousMonthClick(onMonthChange, currentMonth)) { PreviousMonthIcon(colors)() }
            Text(
                "${currentMonth.year}年${currentMonth.monthValue}月",
                modifier = Modifier.weight(1f),
                color = colors.paperNew,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = inkKaiFamily,
                textAlign = TextAlign.Center
            )
            IconButton(onClick = NextMonthClick(onMonthChange, currentMonth)) { NextMonthIcon(colors)() }
        }
        Row(modifier = Modifier.fillMaxWidth()) {
            weekdayLabels.forEach {
                Text(it, Modifier.weight(1f), color = colors.paperWeathered, fontSize = 12.sp, textAlign = TextAlign.Center)
            }
        }
        // Weeks start on Monday; the first row is padded with blanks up to the 1st.
        val leading = currentMonth.atDay(1).dayOfWeek.value - 1
        // There is one null per weekday before the 1st, then every day of the month. For example,
        // a month starting on Wednesday (dayOfWeek 3) gets two blanks. A 31-day month starting on
        // Sunday gets 6 + 31 = 37 cells.
        val cells: List<LocalDate?> = List(leading) { null } + (1..currentMonth.lengthOfMonth()).map { currentMonth.atDay(it) }
        // Chunking by seven can leave the last week short, as with the 37-cell month, whose last
        // row has two cells.
        cells.chunked(7).forEach { week ->
            Row(modifier = Modifier.fillMaxWidth()) {
                week.forEach { date ->
                    val result = monthResults.find { it.date == date }
                    // Server entries are matched on LocalDate.toString, which gives yyyy-MM-dd.
                    // Blank cells skip the lookup.
                    val entry = date?.let { d -> calendarApiEntries.find { it.date == d.toString() } }
                    // The server's verdict wins where it has one; otherwise the local jianchu/xiu one.
                    val good = entry?.auspicious ?: result?.isGoodDay ?: false
                    // Taboo is checked first, so a day that is both auspicious and taboo is
                    // painted cinnabar.
                    val tint = when {
                        entry?.isTaboo == true -> colors.cinnabar
                        good -> colors.success
                        else -> colors.paperAged
                    }
                    // Every cell, blank or not, takes an equal weight, so the seven columns stay
                    // aligned under the headers.
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .padding(2.dp)
                            .then(
                                if (date != null && date == selectedDate) {
                                    // The outline is drawn only when the selected date falls in
                                    // this month and the cell is not blank.
                                    Modifier.border(1.dp, colors.bronze, RoundedCornerShape(4.dp))
                                } else Modifier
                            )
                            .clickable(enabled = date != null, onClick = DateClick(date, onSelectDate))
                            .padding(vertical = 4.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // Blank cells draw nothing and are not clickable, but they still take up
                        // their column.
                        if (date != null) {
                            Text("${date.dayOfMonth}", color = colors.paperNew, fontSize = 14.sp)
                            // The jianchu name comes from the local result. It is empty when the
                            // date is missing from monthResults, and it takes the tint chosen
                            // above.
                            Text(result?.jianchuGod?.chinese ?: "", color = tint, fontSize = 11.sp, fontFamily = inkKaiFamily)
                        }
                    }
                }
                // Spacers fill a short final week so its cells keep one seventh of the width. A
                // two-cell week gets five spacers.
                repeat(7 - week.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}

/** 当日宜忌：吉凶等级、建除与星宿（点开详解）、宜与忌。 */
@Composable
internal fun ActivitiesCard(result: ZeriResult?, calculator: ZeriCalculator) {
    // A null result renders nothing, including the dialogs below.
    if (result == null) return
    val colors = InkWashTheme.colors
    // Each detail flag opens its own dialog. Both dialogs sit outside the section, so they stack
    // above the list.
    val showJianchuDetail = remember { mutableStateOf(false) }
    val showXiuDetail = remember { mutableStateOf(false) }
    val jianchu = result.jianchuGod
    val xiu = result.xiuConstellation
    InkSection(accent = colors.success) {
        // The heading combines the date with the level that calculator.getFortuneLevel gives for
        // this result.
        Text(
            "${result.date.year}年${result.date.monthValue}月${result.date.dayOfMonth}日 · ${calculator.getFortuneLevel(result)}",
            color = colors.paperNew,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = inkKaiFamily
        )
        Spacer(Modifier.height(4.dp))
        Text(result.summary, color = colors.paperAged, fontSize = 13.sp, fontFamily = inkKaiFamily)
        // The warning line appears only when it has text.
        if (result.warning.isNotBlank()) {
            Text(result.warning, color = colors.cinnabar, fontSize = 12.sp, fontFamily = inkKaiFamily)
        }
        Spacer(Modifier.height(8.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Both tag cards take half the row each and set their dialog flag when tapped.
            InkAuspiciousTagCard(
                chinese = jianchu.chinese,
                isAuspicious = jianchu.isAuspicious,
                subtitle = "建除",
                modifier = Modifier.weight(1f),
                onClick = ShowJianchuDetailAction(showJianchuDetail)
            )
            InkAuspiciousTagCard(
                chinese = xiu.chinese,
                isAuspicious = xiu.isAuspicious,
                subtitle = "星宿",
                modifier = Modifier.weight(1f),
                onClick = ShowXiuDetailAction(showXiuDetail)
            )
        }
        Spacer(Modifier.height(8.dp))
        // The 宜 and 忌 lists come from the calculator and are joined with 、. An empty list leaves
        // only the label and colon.
        Text(
            "${ZeriStrings.SUITABLE}：${calculator.getSuitableActivities(result).joinToString("、")}",
            color = colors.success,
            fontSize = 13.sp,
            fontFamily = inkKaiFamily
        )
        Text(
            "${ZeriStrings.AVOID}：${calculator.getAvoidActivities(result).joinToString("、")}",
            color = colors.cinnabar,
            fontSize = 13.sp,
            fontFamily = inkKaiFamily
        )
    }
    // The jianchu dialog is tinted green or cinnabar to match the tag card's verdict.
    if (showJianchuDetail.value) {
        InkEnumTermDetailDialog(
            title = "建除十二神 · ${jianchu.chinese}",
            subtitle = jianchu.description,
            description = "${ZeriStrings.SUITABLE}${jianchu.suitable}；${ZeriStrings.AVOID}${jianchu.avoid}",
            tint = if (jianchu.isAuspicious) colors.success else colors.cinnabar,
            onDismiss = { showJianchuDetail.value = false }
        )
    }
    // The xiu dialog adds the mansion's element to the 宜 and 忌 text.
    if (showXiuDetail.value) {
        InkEnumTermDetailDialog(
            title = "二十八宿 · ${xiu.chinese}宿",
            subtitle = xiu.description,
            description = "${ZeriStrings.SUITABLE}${xiu.suitable}；${ZeriStrings.AVOID}${xiu.avoid}；五行属${xiu.element}",
            tint = if (xiu.isAuspicious) colors.success else colors.cinnabar,
            onDismiss = { showXiuDetail.value = false }
        )
    }
}

/** 具体事项：按事项类型列出自所选日起三十日内的宜日，点日期即改选该日。 */
@Composable
internal fun SpecificActivitiesSection(
    calculator: ZeriCalculator,
    baseDate: LocalDate,
    onChangeBaseDate: (LocalDate) -> Unit
) {
    val colors = InkWashTheme.colors
    // The tab index uses plain remember, so it resets to the first activity whenever this lazy
    // item leaves composition.
    val selectedTabIndex = remember { mutableIntStateOf(0) }
    // The index is always one ActivityType.entries produced, so this lookup cannot go out of
    // range.
    val activity = ActivityType.entries[selectedTabIndex.intValue]
    // The search reruns only when the base date or the activity changes, and only the first six
    // matches are kept.
    val dates = remember(baseDate, activity) { calculator.findSuitableDatesForActivity(baseDate, activity).take(6) }
    InkSection(accent = colors.elementWood) {
        Text("具体事项择日", color = colors.paperNew, fontSize = 15.sp, fontWeight = FontWeight.Bold, fontFamily = inkKaiFamily)
        ScrollableTabRow(
            selectedTabIndex = selectedTabIndex.intValue,
            containerColor = Color.Transparent,
            contentColor = colors.paperNew,
            edgePadding = 0.dp
        ) {
            ActivityType.entries.forEachIndexed { index, type ->
                Tab(
                    selected = index == selectedTabIndex.intValue,
                    onClick = SelectTabAction(index, selectedTabIndex),
                    text = { ActivityTabLabel(type, index, selectedTabIndex) }
                )
            }
        }
        Spacer(Modifier.height(8.dp))
        Text("${activity.icon} ${activity.description}", color = colors.paperAged, fontSize = 12.sp, fontFamily = inkKaiFamily)
        if (dates.isEmpty()) {
            Text("三十日内无宜${activity.chinese}之日", color = colors.paperWeathered, fontSize = 13.sp, fontFamily = inkKaiFamily)
        }
        // Tapping a date makes it the base date, which changes the screen's selection and starts
        // the next search from that date.
        dates.forEach { r ->
            Row(
                modifier = Modifier.fillMaxWidth().clickable { onChangeBaseDate(r.date) }.padding(vertical = 6.dp),
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                Text("${r.date.monthValue}月${r.date.dayOfMonth}日", color = colors.paperNew, fontSize = 13.sp, fontFamily = inkKaiFamily)
                Text("${r.jianchuGod.chinese}日 · ${r.xiuConstellation.chinese}宿", color = colors.success, fontSize = 13.sp, fontFamily = inkKaiFamily)
            }
        }
    }
}

/** 个人分析中的加载面板。 */
@Composable
internal fun PersonalAnalyzingPanel() {
    InkInlineLoading(label = ZeriStrings.LOADING_ANALYZE, modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp))
}

/**
 * 个人择吉：按档案中的出生信息，单日分析（可限定事项与时辰）或在日期范围内找吉日；
 * 没有出生档案时引导去完善档案。
 */
@Composable
internal fun PersonalDateSelectionSection(selectedDate: LocalDate, onNavigateToProfile: () -> Unit) {
    val context = LocalContext.current
    val colors = InkWashTheme.colors
    val scope = rememberCoroutineScope()
    // The profile is read once, with no key, so edits made elsewhere show only after this section
    // is composed afresh.
    val userProfile = remember { UserProfileManager.loadProfile(context) }
    val selfBirthDate = userProfile?.birthDate
    InkSection(accent = colors.elementFire) {
        Text("个人择吉", color = colors.paperNew, fontSize = 15.sp, fontWeight = FontWeight.Bold, fontFamily = inkKaiFamily)
        Spacer(Modifier.height(8.dp))
        // Without a profile or birth date, return@InkSection ends the section after the prompt and
        // button, so none of the states below are created.
        if (userProfile == null || selfBirthDate == null) {
            Text("填写出生信息后，可按你的八字择吉", color = colors.paperAged, fontSize = 13.sp, fontFamily = inkKaiFamily)
            Spacer(Modifier.height(8.dp))
            InkPrimaryActionButton("完善出生档案", colors.bronze, true, PersonalNavigateToProfileAction(onNavigateToProfile))
            return@InkSection
        }
        // The profile's gender string is sent to the server unchanged.
        val genderParam = userProfile.gender
        val selectedActivity = remember { SelectedActivityInitializer() }
        val selectedHourIndex = remember { SelectedHourIndexInitializer() }
        val personalRangeMode = remember { PersonalRangeModeInitializer() }
        // Keyed on selectedDate: picking a day on the calendar resets the single-analysis date to
        // that day.
        val selectedPersonalDate = remember(selectedDate) { mutableStateOf(selectedDate) }
        val personalDateResult = remember { mutableStateOf<PersonalDateSelectionData?>(null) }
        val personalError = remember { mutableStateOf<String?>(null) }
        val isFetchingPersonal = remember { mutableStateOf(false) }
        val rangeStart = remember(selectedDate) { mutableStateOf(selectedDate) }
        // The range defaults to the selected date through thirty days later, and both ends reset
        // when the calendar selection changes.
        val rangeEnd = remember(selectedDate) { mutableStateOf(selectedDate.plusDays(30)) }
        val rangeResults = remember { mutableStateOf<List<PersonalDateRangeItem>?>(null) }
        val rangeError = remember { mutableStateOf<String?>(null) }
        val isFetchingRange = remember { mutableStateOf(false) }
        // The holder is shared with AnalyzeSingleDate so each new date cancels the request still
        // running.
        val analyzeJobHolder = remember { AnalyzeJobHolder() }
        var picking by remember { mutableStateOf<String?>(null) }

        // The key, userProfile, is itself remembered without a key, so the handler is built once
        // per composition of the section. It captures the birth date and gender as they were then.
        val analyzeSingle = remember(userProfile) {
            AnalyzeSingleDate(
                analyzeJobHolder, scope, personalError, personalDateResult, isFetchingPersonal, userProfile,
                selfBirthDate, genderParam, selectedHourIndex, HourPeriod.ALL, selectedActivity
            )
        }
        // This handler is rebuilt on every recomposition, so it always uses these state holders.
        val selectActivity = ActivitySelectionHandler(
            selectedActivity, rangeResults, rangeError, personalDateResult, personalError
        )
        // A null choice clears the activity and, since existing results belong to the old
        // activity, wipes single and range results and errors. Clearing when nothing is selected
        // does nothing.
        val onSelectActivity: (String?) -> Unit = { act ->
            if (act != null) selectActivity(act) else if (selectedActivity.value != null) {
                selectedActivity.value = null
                rangeResults.value = null
                rangeError.value = null
                personalDateResult.value = null
                personalError.value = null
            }
        }

        // 事项
        ChipRow(
            listOf<Pair<String, () -> Unit>>("不限" to PersonalClearActivityAction(onSelectActivity)) +
                ActivityType.entries.map { it.chinese to PersonalSelectActivityAction(onSelectActivity, it.chinese) },
            selected = selectedActivity.value ?: "不限"
        )
        // Chips match on their label, so "不限" is highlighted whenever selectedActivity is null.
        Spacer(Modifier.height(8.dp))
        // 单日 / 范围
        ChipRow(
            listOf("单日分析" to PersonalRangeModeOff(personalRangeMode), "范围找吉日" to SetPersonalRangeModeTrue(personalRangeMode)),
            selected = if (personalRangeMode.value) "范围找吉日" else "单日分析"
        )
        Spacer(Modifier.height(8.dp))
        // Single mode shows hour chips, one date and the analyze button. Range mode shows two
        // dates and the find button.
        if (!personalRangeMode.value) {
            // 时辰
            ChipRow(
                listOf<Pair<String, () -> Unit>>(
                    "不限时辰" to ClearHourSelection(selectedHourIndex, personalDateResult, personalError)
                ) + HourPeriod.ALL.mapIndexed { idx, p ->
                    "${p.name}时" to SelectHourIndex(idx, selectedHourIndex, personalDateResult, personalError)
                },
                selected = selectedHourIndex.value?.let { "${HourPeriod.ALL[it].name}时" } ?: "不限时辰"
            )
            Spacer(Modifier.height(8.dp))
            // The "single" value opens the single-date picker further down.
            ZeriDateField("分析日期", selectedPersonalDate.value) { picking = "single" }
            Spacer(Modifier.height(8.dp))
            // The button area crossfades on the fetching flag. Its content gets analyzeSingle and
            // the current analysis date.
            Crossfade(
                targetState = isFetchingPersonal.value,
                label = "personalAnalyze",
            ) { PersonalAnalyzeButtonContent(colors, analyzeSingle, selectedPersonalDate)(it) }
            // Retry reruns the analysis for the date currently in selectedPersonalDate.
            personalError.value?.let { InkInlineError(it, onRetry = AnalyzeSelectedDate(analyzeSingle, selectedPersonalDate)) }
            personalDateResult.value?.let { PersonalResultView(it) }
        } else {
            ZeriDateField("开始日期", rangeStart.value) { picking = "start" }
            Spacer(Modifier.height(8.dp))
            ZeriDateField("结束日期", rangeEnd.value) { picking = "end" }
            Spacer(Modifier.height(8.dp))
            // The find action gets the range bounds, the profile, gender, activity and the range's
            // result, error and loading states.
            Crossfade(
                targetState = isFetchingRange.value,
                label = "personalRange"
            ) {
                PersonalDateFindContent(
                    colors,
                    PersonalDateOnFindClick(
                        scope, rangeError, rangeStart, rangeEnd, rangeResults, isFetchingRange, selfBirthDate,
                        userProfile, genderParam, selectedActivity
                    )
                )(it)
            }
            // Range errors show without a retry action, unlike single-day errors.
            rangeError.value?.let { InkInlineError(it) }
            // Null means no search has run yet, and the block is skipped. An empty list shows the
            // "nothing found" message.
            rangeResults.value?.let { items ->
                if (items.isEmpty()) {
                    Text("范围内未找到吉日", color = colors.paperWeathered, fontSize = 13.sp, fontFamily = inkKaiFamily)
                }
                // Missing fields print blank and a missing score prints "-". A row counts as
                // auspicious only when the flag is true; null and false both read as neutral.
                items.forEach { item ->
                    Text(
                        "${item.targetDate ?: ""} ${item.dateStemBranch ?: ""} ${item.jianChuStar ?: ""}日 " +
                            "${item.personalScore ?: "-"}分 ${if (item.personalAuspicious == true) ZeriStrings.AUSPICIOUS else ZeriStrings.NEUTRAL}",
                        color = if (item.personalAuspicious == true) colors.success else colors.paperAged,
                        fontSize = 13.sp,
                        fontFamily = inkKaiFamily,
                        modifier = Modifier.padding(vertical = 3.dp)
                    )
                }
            }
        }

        // One picking value picks the dialog, so at most one picker is open at a time. Dismissing
        // any of them sets it back to null.
        when (picking) {
            "single" -> InkDatePickerDialog(
                onDateSelected = PersonalSingleDateSelector(analyzeSingle, selectedPersonalDate, personalRangeMode),
                onDismiss = { picking = null },
                initialDate = selectedPersonalDate.value
            )
            "start" -> InkDatePickerDialog(
                onDateSelected = PersonalDateRangeStartSetter(rangeStart),
                onDismiss = { picking = null },
                initialDate = rangeStart.value
            )
            "end" -> InkDatePickerDialog(
                onDateSelected = PersonalDateRangeEndSetter(rangeEnd),
                onDismiss = { picking = null },
                initialDate = rangeEnd.value
            )
        }
    }
}

/** The single-day result: the day's almanac and how it sits with the user's chart. */
@Composable
private fun PersonalResultView(data: PersonalDateSelectionData) {
    val colors = InkWashTheme.colors
    Spacer(Modifier.height(8.dp))
    // The base result's fields are joined with spaces, and null parts become empty strings.
    data.baseResult?.let { base ->
        Text(
            "${base.targetDate ?: ""} ${base.lunarDate ?: ""} ${base.dayStemBranch ?: ""}日 ${base.jianChuStar ?: ""} ${base.huangDaoType ?: ""}",
            color = colors.paperNew,
            fontSize = 13.sp,
            fontFamily = inkKaiFamily
        )
        base.overallAdvice?.let { Text(it, color = colors.paperAged, fontSize = 13.sp, fontFamily = inkKaiFamily) }
    }
    // The personal score line turns green only when personalAuspicious is true.
    data.personalResult?.let { p ->
        Text(
            "个人评分 ${p.personalScore ?: "-"} · ${if (p.personalAuspicious == true) ZeriStrings.AUSPICIOUS else ZeriStrings.NEUTRAL}",
            color = if (p.personalAuspicious == true) colors.success else colors.paperAged,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = inkKaiFamily
        )
        p.personalAdvice?.let { Text(it, color = colors.paperNew, fontSize = 13.sp, fontFamily = inkKaiFamily) }
    }
}

/** A row of choice chips; the one whose label equals [selected] is outlined. */
@OptIn(androidx.compose.foundation.layout.ExperimentalLayoutApi::class)
@Composable
private fun ChipRow(options: List<Pair<String, () -> Unit>>, selected: String) {
    val colors = InkWashTheme.colors
    // FlowRow wraps the chips onto new lines, so long activity lists stay within the section
    // width.
    androidx.compose.foundation.layout.FlowRow(
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // Selection is decided by label text, so each label in one row must differ from the rest
        // to be highlighted on its own.
        options.forEach { (label, onClick) ->
            val isSelected = label == selected
            Text(
                label,
                color = if (isSelected) colors.bronze else colors.paperAged,
                fontSize = 12.sp,
                fontFamily = inkKaiFamily,
                modifier = Modifier
                    .inkCard(if (isSelected) colors.bronze else colors.inkWash, borderAlpha = if (isSelected) 0.6f else 0.2f)
                    .semantics(properties = ButtonRoleSemantics)
                    .clickable(onClick = onClick)
                    .padding(horizontal = 10.dp, vertical = 5.dp)
            )
        }
    }
}

/** A date field that opens the date picker. */
@Composable
private fun ZeriDateField(label: String, date: LocalDate?, onClick: () -> Unit) {
    val colors = InkWashTheme.colors
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .inkCard(colors.inkWash)
            .semantics(properties = DatePickerButtonSemantics)
            .clickable(onClick = onClick)
            .padding(12.dp),
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Text(label, color = colors.paperWeathered, fontSize = 13.sp, fontFamily = inkKaiFamily)
        // A null date shows 请选择 instead of a value.
        Text(date?.toString() ?: "请选择", color = colors.paperNew, fontSize = 14.sp, fontFamily = inkKaiFamily)
    }
}

/** 剖腹产择日：日期范围（至多 30 天）、母亲生辰与胎儿性别，服务端给出最佳日时。 */
@Composable
internal fun CesareanSection() {
    val colors = InkWashTheme.colors
    val scope = rememberCoroutineScope()
    val startDate = remember { CesareanSectionStartDateState() }
    val endDate = remember { CesareanSectionEndDateState() }
    val motherBirthDate = remember { CesareanSectionMotherBirthDateState() }
    // Only the birth time uses rememberSaveable, converting to and from seconds through the two
    // Saver functions. It can survive state restoration, while the other inputs here use plain
    // remember.
    val motherBirthTime = rememberSaveable(
        stateSaver = Saver(NullableLocalTimeToSeconds, NullableSecondsToLocalTime)
    ) { CesareanSectionMotherBirthTimeState() }
    val babyGender = remember { CesareanSectionBabyGenderState() }
    val showMotherTimePicker = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val isLoading = remember { mutableStateOf(false) }
    val cesareanData = remember { mutableStateOf<CesareanData?>(null) }
    // Holds the current cesarean job so the analyze action can replace it.
    val analyzeJobHolder = remember { CesareanSectionAnalyzeJobHolder() }
    var picking by remember { mutableStateOf<String?>(null) }

    InkSection(accent = colors.elementWater) {
        Text("剖腹产择日", color = colors.paperNew, fontSize = 15.sp, fontWeight = FontWeight.Bold, fontFamily = inkKaiFamily)
        Spacer(Modifier.height(8.dp))
        ZeriDateField("开始日期", startDate.value) { picking = "start" }
        Spacer(Modifier.height(6.dp))
        ZeriDateField("结束日期", endDate.value) { picking = "end" }
        Spacer(Modifier.height(6.dp))
        ZeriDateField("母亲出生日期", motherBirthDate.value) { picking = "mother" }
        Spacer(Modifier.height(6.dp))
        // This row opens the time-picker dialog instead of a date picker.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .inkCard(colors.inkWash)
                .semantics(properties = DatePickerButtonSemantics)
                .clickable(onClick = ShowMotherTimePickerAction(showMotherTimePicker))
                .padding(12.dp),
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Text("母亲出生时间", color = colors.paperWeathered, fontSize = 13.sp, fontFamily = inkKaiFamily)
            Text(motherBirthTime.value?.toString() ?: "请选择", color = colors.paperNew, fontSize = 14.sp, fontFamily = inkKaiFamily)
        }
        Spacer(Modifier.height(8.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("胎儿性别", color = colors.paperWeathered, fontSize = 13.sp, fontFamily = inkKaiFamily)
            // The stored value is "male" or "female", and the label shown is 男 or 女.
            listOf("male" to "男", "female" to "女").forEach { (value, label) ->
                val selected = babyGender.value == value
                Text(
                    label,
                    color = if (selected) colors.bronze else colors.paperAged,
                    fontFamily = inkKaiFamily,
                    modifier = Modifier
                        .inkCard(if (selected) colors.bronze else colors.inkWash, borderAlpha = if (selected) 0.6f else 0.2f)
                        .semantics(properties = BabyGenderOptionSemantics(value, label, babyGender))
                        .clickable(onClick = BabyGenderSelectAction(value, babyGender))
                        .padding(horizontal = 14.dp, vertical = 6.dp)
                )
            }
        }
        Spacer(Modifier.height(8.dp))
        // While loading, the inline loader replaces the analyze button, so it cannot be tapped
        // again.
        if (isLoading.value) {
            InkInlineLoading(ZeriStrings.LOADING_ANALYZE)
        } else {
            // The analyze action gets the job holder, the scope and every input and output state
            // of the section.
            InkPrimaryActionButton(
                ZeriStrings.START_ANALYZE,
                colors.elementWater,
                true,
                CesareanSectionOnAnalyze(
                    analyzeJobHolder, scope, startDate, endDate, motherBirthDate, motherBirthTime, error, isLoading,
                    cesareanData, babyGender
                )
            )
        }
        error.value?.let { InkInlineError(it) }
        cesareanData.value?.let { data ->
            Spacer(Modifier.height(8.dp))
            // A missing count shows as 0.
            Text("共分析 ${data.totalAnalyzed ?: 0} 个时辰", color = colors.paperAged, fontSize = 12.sp, fontFamily = inkKaiFamily)
            // A null bestOptions list shows no rows. Each option takes two lines, with missing
            // fields blank and a missing rank or score shown as "-".
            data.bestOptions.orEmpty().forEach { o ->
                Text(
                    "第${o.ranking ?: "-"}名 ${o.date ?: ""} ${o.hourChinese ?: ""}时（${o.hourTimeRange ?: ""}） ${o.overallScore ?: "-"}分",
                    color = colors.paperNew,
                    fontSize = 13.sp,
                    fontFamily = inkKaiFamily
                )
                Text(
                    "日主${o.dayMaster ?: ""}${o.dayMasterElement ?: ""} ${o.strengthAnalysis ?: ""} ${o.advice ?: ""}",
                    color = colors.paperAged,
                    fontSize = 12.sp,
                    fontFamily = inkKaiFamily
                )
            }
            data.analysisNote?.let { Text(it, color = colors.paperWeathered, fontSize = 12.sp, fontFamily = inkKaiFamily) }
        }
    }

    // Empty start and end dates open the picker at today. An empty mother's birth date opens it
    // thirty years before today.
    when (picking) {
        "start" -> InkDatePickerDialog(CesareanStartDateChanged(startDate), { picking = null }, initialDate = startDate.value ?: LocalDate.now())
        "end" -> InkDatePickerDialog(CesareanEndDateChanged(endDate), { picking = null }, initialDate = endDate.value ?: LocalDate.now())
        "mother" -> InkDatePickerDialog(
            MotherBirthDateChanged(motherBirthDate),
            { picking = null },
            initialDate = motherBirthDate.value ?: LocalDate.now().minusYears(30)
        )
    }
    if (showMotherTimePicker.value) {
        // The picker starts at the stored time, or at 12:00 when none is set. The last argument
        // puts it in 24-hour mode.
        val pickerState = rememberTimePickerState(motherBirthTime.value?.hour ?: 12, motherBirthTime.value?.minute ?: 0, true)
        // Cancel and dismiss use the same action. Only confirm writes the picker's time into
        // motherBirthTime.
        AlertDialog(
            onDismissRequest = CesareanSectionTimePickerDismiss(showMotherTimePicker),
            confirmButton = {
                TextButton(
                    onClick = CesareanSectionTimePickerConfirm(pickerState, motherBirthTime, showMotherTimePicker)
                ) { CesareanSectionConfirmText(colors)(this) }
            },
            dismissButton = {
                TextButton(onClick = CesareanSectionTimePickerDismiss(showMotherTimePicker)) { CesareanSectionCancelText(colors)(this) }
            },
            text = { TimePicker(state = pickerState) },
            containerColor = colors.inkDense
        )
    }
}

/** 生肖冲害刑：选年份与生肖，查询该年冲日、害日、刑日，分组展开。 */
@Composable
internal fun ZodiacClashSection() {
    val colors = InkWashTheme.colors
    val scope = rememberCoroutineScope()
    val selectedYear = remember { SelectedYearState() }
    val selectedZodiac = remember { SelectedZodiacState() }
    val isLoading = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val clashData = remember { mutableStateOf<ZodiacClashData?>(null) }
    val queryJobHolder = remember { ZodiacClashQueryJobHolder() }
    // The expanded group is saved through a Saver pair that writes a group to a saved form and
    // parses it back.
    val expandedGroup = rememberSaveable(stateSaver = Saver(ExpandedGroupSaver, ZodiacClashGroupParser)) {
        ExpandedGroupState()
    }

    InkSection(accent = colors.cinnabar) {
        Text("生肖冲害刑", color = colors.paperNew, fontSize = 15.sp, fontWeight = FontWeight.Bold, fontFamily = inkKaiFamily)
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // The arrows change selectedYear but start no query; results change only after the
            // query button is tapped.
            Text(
                "‹",
                color = colors.bronze,
                fontSize = 22.sp,
                modifier = Modifier
                    .semantics(properties = ZodiacClashPreviousYearSemantics)
                    .clickable(onClick = ZodiacClashPreviousYearClick(selectedYear))
                    .padding(horizontal = 12.dp)
            )
            Text(
                "${selectedYear.intValue}年",
                modifier = Modifier.weight(1f),
                color = colors.paperNew,
                fontFamily = inkKaiFamily,
                textAlign = TextAlign.Center
            )
            Text(
                "›",
                color = colors.bronze,
                fontSize = 22.sp,
                modifier = Modifier
                    .semantics(properties = ZodiacClashNextYearSemantics)
                    .clickable(onClick = IncrementSelectedYear(selectedYear))
                    .padding(horizontal = 12.dp)
            )
        }
        // The twelve signs split into two rows of six equal-width chips.
        zodiacs.chunked(6).forEach { row ->
            Row(modifier = Modifier.fillMaxWidth()) {
                row.forEach { z ->
                    val selected = selectedZodiac.value == z
                    Text(
                        z,
                        modifier = Modifier
                            .weight(1f)
                            .padding(2.dp)
                            .inkCard(if (selected) colors.cinnabar else colors.inkWash, borderAlpha = if (selected) 0.6f else 0.2f)
                            .semantics(properties = ZodiacItemSemantics(selected, z))
                            .clickable(onClick = SelectZodiacAction(z, selectedZodiac))
                            .padding(vertical = 6.dp),
                        color = if (selected) colors.cinnabar else colors.paperAged,
                        fontFamily = inkKaiFamily,
                        textAlign = TextAlign.Center
                    )
                }
            }
        }
        Spacer(Modifier.height(8.dp))
        // While loading, the button shows the loading label and is disabled.
        InkPrimaryActionButton(
            if (isLoading.value) ZeriStrings.LOADING_QUERY else ZeriStrings.QUERY_CLASH_CALENDAR,
            colors.cinnabar,
            !isLoading.value,
            ZodiacClashQueryClick(queryJobHolder, scope, isLoading, error, clashData, selectedYear, selectedZodiac)
        )
        error.value?.let { InkInlineError(it) }
        clashData.value?.let { data ->
            Spacer(Modifier.height(8.dp))
            data.summary?.let { Text(it, color = colors.paperAged, fontSize = 13.sp, fontFamily = inkKaiFamily) }
            // All three groups compare against one expandedGroup value, so at most one group is
            // open at a time.
            ClashGroupBlock("冲日", data.totalClashDays, data.clashDays, expandedGroup.value == ClashGroup.CLASH, ToggleClashGroupAction(expandedGroup))
            ClashGroupBlock("害日", data.totalHarmDays, data.harmDays, expandedGroup.value == ClashGroup.HARM, ToggleHarmGroupAction(expandedGroup))
            ClashGroupBlock("刑日", data.totalPunishDays, data.punishDays, expandedGroup.value == ClashGroup.PUNISH, TogglePunishGroupAction(expandedGroup))
        }
    }
}

/** One clash group: its title and count, and when expanded its days. */
@Composable
private fun ClashGroupBlock(title: String, total: Int?, days: List<ZodiacClashDay>?, expanded: Boolean, onToggle: () -> Unit) {
    val colors = InkWashTheme.colors
    // The count prefers the server total, then the list size, then 0. For example, a null total
    // with five days shows "5 天".
    Text(
        "$title ${total ?: days?.size ?: 0} 天 ${if (expanded) "▲" else "▼"}",
        color = colors.bronze,
        fontSize = 14.sp,
        fontFamily = inkKaiFamily,
        modifier = Modifier.fillMaxWidth().clickable(onClick = onToggle).padding(vertical = 6.dp)
    )
    // Collapsed groups render only the title line, and an expanded group with a null list renders
    // no days.
    if (expanded) {
        days.orEmpty().forEach { d ->
            Text(
                "${d.date ?: ""} ${d.lunarDate ?: ""} ${d.dayStemBranch ?: ""} ${d.description ?: ""}",
                color = colors.paperAged,
                fontSize = 12.sp,
                fontFamily = inkKaiFamily
            )
        }
    }
}

/** 导出所选日期的择日报告 PDF，并交给可打开 PDF 的应用。 */
@Composable
internal fun PdfReportButton(date: LocalDate, context: Context, scope: CoroutineScope) {
    val colors = InkWashTheme.colors
    val isExporting = remember { mutableStateOf(false) }
    // An empty string stands for "no error", and the error line shows only when this is non-empty.
    val exportError = remember { mutableStateOf("") }
    // The tap sets the exporting flag and clears the error on the UI thread before the export work
    // starts on the IO dispatcher. The export action gets both states.
    InkPrimaryActionButton(
        text = if (isExporting.value) ZeriStrings.LOADING_EXPORT else ZeriStrings.EXPORT_PDF_REPORT,
        accent = colors.bronze,
        enabled = !isExporting.value,
        onClick = {
            isExporting.value = true
            exportError.value = ""
            scope.launch(Dispatchers.IO) { PdfReportButtonExportAction(date, context, isExporting, exportError)() }
        },
        modifier = Modifier.semantics(properties = PdfReportButtonRole)
    )
    if (exportError.value.isNotEmpty()) InkInlineError(exportError.value)
}

/** 重要补充说明：默认收起，点标题展开。 */
@Composable
internal fun ImportantDisclaimerCard() {
    val colors = InkWashTheme.colors
    val expanded = remember { ExpandedStateInit() }
    // The chevron turns between 0° and 90° as the card opens and closes.
    val chevronRotation = animateFloatAsState(if (expanded.value) 90f else 0f, label = "disclaimerChevron")
    InkSection(accent = colors.paperAged, contentPadding = 12.dp) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .semantics(properties = ImportantDisclaimerSemantics(expanded))
                .clickable(onClick = ImportantDisclaimerToggle(expanded)),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("重要补充说明", modifier = Modifier.weight(1f), color = colors.paperAged, fontSize = 13.sp, fontFamily = inkKaiFamily)
            Icon(
                painter = painterResource(InkIcons.chevronRight),
                contentDescription = null,
                modifier = Modifier.size(16.dp).graphicsLayer(ImportantDisclaimerChevronLayer(chevronRotation)),
                tint = colors.paperAged
            )
        }
        // The body slides in and out with AnimatedVisibility instead of appearing at once.
        AnimatedVisibility(visible = expanded.value) { ImportantDisclaimerCardContent(colors) }
    }
}

/** One point of the disclaimer: a bronze title over its text. */
@Composable
internal fun DisclaimerItem(title: String, content: String, colors: InkWashColors) {
    Column(modifier = Modifier.fillMaxWidth()) {
        // The title is bronze and medium weight, above smaller weathered body text with 18 sp line
        // height.
        Text(title, color = colors.bronze, fontSize = 13.sp, fontWeight = FontWeight.Medium, fontFamily = inkKaiFamily)
        Spacer(Modifier.height(2.dp))
        Text(content, color = colors.paperWeathered, fontSize = 12.sp, fontFamily = inkKaiFamily, lineHeight = 18.sp)
    }
}
