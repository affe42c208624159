/*
 * Shows the Qimen chart for the chosen moment, driven by two date and time states. A change to
 * either restarts an effect that fetches the server chart on the IO dispatcher and hands the
 * result to applyQimenChart. A second effect, keyed on the chosen intent and the same time,
 * fetches the direction guide. Taps write into shared MutableState holders for the selected
 * palace, star, door and intent, and those holders drive the detail card and dialogs. Saving
 * writes the local history record first and then the server copy, and reports both outcomes in one
 * snackbar message.
 */
package com.evvorio.app.presentation.ui.screens.qimen

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evvorio.app.calculation.QimenCalculator
import com.evvorio.app.data.AppConfig
import com.evvorio.app.data.AppLogger
import com.evvorio.app.data.HistoryManager
import com.evvorio.app.data.HistoryRecord
import com.evvorio.app.data.IChingApi
import com.evvorio.app.data.NetworkClient
import com.evvorio.app.data.ReadingType
import com.evvorio.app.data.SaveQimenRequest
import com.evvorio.app.domain.model.AuspiciousSummary
import com.evvorio.app.domain.model.Palace
import com.evvorio.app.domain.model.PalaceAnalysis
import com.evvorio.app.domain.model.QimenCalcResponse
import com.evvorio.app.domain.model.QimenChart
import com.evvorio.app.domain.model.QimenDirectionGuide
import com.evvorio.app.domain.model.QimenDoor
import com.evvorio.app.domain.model.QimenInterpretation
import com.evvorio.app.domain.model.QimenStar
import com.evvorio.app.domain.model.ZhiFuZhiShiInfo
import com.evvorio.app.domain.model.toQimenChart
import com.evvorio.app.presentation.ui.components.InkButton
import com.evvorio.app.presentation.ui.components.InkButtonVariant
import com.evvorio.app.presentation.ui.components.InkCard
import com.evvorio.app.presentation.ui.components.InkCardVariant
import com.evvorio.app.presentation.ui.components.InkDatePickerDialog
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import com.evvorio.app.presentation.ui.theme.inkKaiFamily
import com.google.gson.Gson
import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

/** The intents of the direction guide, in chip order. */
private val intents = listOf(
    IntentInfo("WEALTH", "求财", "财", IntentInfoBronzeColor),
    IntentInfo("CAREER", "事业", "业", IntentInfoElementMetalColor),
    IntentInfo("LOVE", "婚恋", "缘", IntentInfoCinnabarColor),
    IntentInfo("STUDY", "学业", "学", IntentInfoElementFireColor),
    IntentInfo("TRAVEL", "出行", "行", IntentInfoElementWaterColor),
    IntentInfo("HEALTH", "健康", "康", IntentInfoElementWoodColor),
)

/** The eight outer palaces on the compass; the centre palace (5) has no direction. */
private val compass = listOf(
    CompassDirection(1, "北", 0f),
    CompassDirection(8, "东北", 45f),
    CompassDirection(3, "东", 90f),
    CompassDirection(4, "东南", 135f),
    CompassDirection(9, "南", 180f),
    CompassDirection(2, "西南", 225f),
    CompassDirection(7, "西", 270f),
    CompassDirection(6, "西北", 315f),
)

/** Palace indices in Luoshu order, row by row: 巽离坤 / 震中兑 / 艮坎乾. */
private val luoshuRows = listOf(listOf(4, 9, 2), listOf(3, 5, 7), listOf(8, 1, 6))

/**
 * Zero-padded year-month-day. It is used for the on-screen date, the history title and the server
 * calculationDate alike, so all three share one form.
 */
private val dateFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd")
/**
 * 24-hour clock, matching the TimePicker, which is opened in 24-hour mode.
 */
private val timeFormat = DateTimeFormatter.ofPattern("HH:mm")

/**
 * 奇门遁甲排盘页：当前或所选时刻的九宫盘（服务端排盘，失败时本地 QimenCalculator），
 * 下一时辰、九宫详情、值符值使、事项方位指引、解读、封存（本地历史 + 服务端），以及查看历史。
 * [inputRecord] 是从历史打开的 QIMEN 记录：按其日期与时间重排该盘。
 */
@Composable
fun QimenScreen(
    onBack: () -> Unit,
    onNavigateToHistory: () -> Unit,
    inputRecord: HistoryRecord? = null
) {
    // Used only when saving, for HistoryManager.
    val context = LocalContext.current
    val colors = InkWashTheme.colors
    // Bound to this composition. The save coroutine runs here and is cancelled if the screen
    // leaves composition.
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    // Remembered, so recomposition reuses the same calculator, Gson and client instead of building
    // new ones.
    val calculator = remember { QimenCalculator() }
    val gson = remember { Gson() }
    val apiClient = remember { NetworkClient.client }

    // A QIMEN record from History reopens the chart of its date and time.
    val record = inputRecord?.takeIf { it.type == ReadingType.QIMEN }
    // remember has no key, so this seeds the date once. A later change to inputRecord does not
    // move the chart. A record of another type falls back to today.
    val currentDate = remember { mutableStateOf(record?.date ?: LocalDate.now()) }
    // Trimmed to the minute. Only the hour and minute reach the server and the picker, and a
    // confirmed picker time has zero seconds as well.
    val currentTime = remember { mutableStateOf(record?.time ?: LocalTime.now().withSecond(0).withNano(0)) }

    // Null until the first chart is applied; the chart slot shows a spinner while it is null.
    val qimenChart = remember { mutableStateOf<QimenChart?>(null) }
    val qimenInterpretation = remember { mutableStateOf<QimenInterpretation?>(null) }
    val isFetchingInterpretation = remember { mutableStateOf(false) }
    // Starts as true so the first frame already counts as loading. The chart effect raises it
    // again on every refetch.
    val isChartLoading = remember { mutableStateOf(true) }
    // A counter that only grows and is never reset. Each run of the chart effect claims the next
    // number.
    val chartFetchSeq = remember { mutableIntStateOf(0) }
    // Disables the 下一时辰 button from the tap until the chart effect finishes, so repeated taps
    // cannot jump several periods ahead of the chart.
    val isTransitioning = remember { mutableStateOf(false) }
    // Holds a Palace from the chart it was tapped in. The detail card looks palaces up again by
    // index in the current chart.
    val selectedPalace = remember { mutableStateOf<Palace?>(null) }
    // One flag shared by all palaces. It is not reset when the selection changes, so the long
    // texts stay open for the next palace chosen.
    val detailExpanded = remember { mutableStateOf(false) }
    // A non-null value opens the TermDialog for that star; dismissing it sets the value back to
    // null. The door below works the same way.
    val selectedStar = remember { mutableStateOf<QimenStar?>(null) }
    val selectedDoor = remember { mutableStateOf<QimenDoor?>(null) }
    // Holds an intent code such as "WEALTH". The empty string means no intent, and the guide
    // effect then stops early.
    val selectedIntent = remember { mutableStateOf("") }
    val directionGuide = remember { mutableStateOf<QimenDirectionGuide?>(null) }
    val isFetchingGuide = remember { mutableStateOf(false) }
    // While false, the grid is drawn at alpha 0. It is set through QimenGridVisibilityListener
    // when the grid is positioned.
    val gridEntered = remember { mutableStateOf(false) }
    var showDatePicker by remember { mutableStateOf(false) }
    var showTimePicker by remember { mutableStateOf(false) }
    // Guards against a second save starting while one is still running.
    var isSaving by remember { mutableStateOf(false) }

    // Each change of date or time charts again; the sequence number drops a result that a newer
    // fetch has overtaken.
    LaunchedEffect(currentDate.value, currentTime.value) {
        // Stored before the network wait, so any run that starts later already holds a higher
        // number when this one resumes.
        val seq = chartFetchSeq.intValue + 1
        chartFetchSeq.intValue = seq
        // Both flags go to applyQimenChart below; this effect does not lower them itself.
        isChartLoading.value = true
        isFetchingInterpretation.value = true
        // The OkHttp call blocks, so it runs on IO. Any failure comes back as null rather than an
        // exception.
        val response = withContext(Dispatchers.IO) {
            fetchQimenChart(apiClient, currentDate.value, currentTime.value, gson)
        }
        // The response is converted here. A null response or null data therefore reaches
        // applyQimenChart as a null chart, alongside the calculator and the raw response.
        applyQimenChart(
            seq, response?.data?.toQimenChart(), calculator, response, chartFetchSeq, currentDate,
            currentTime, qimenChart, qimenInterpretation, isFetchingInterpretation, isChartLoading
        )
        // Cleared only after the new chart has been applied, which re-enables the next-period
        // button.
        isTransitioning.value = false
    }

    // The direction guide follows the chosen intent and the charted time.
    LaunchedEffect(selectedIntent.value, currentDate.value, currentTime.value) {
        // Read once, so the request and the staleness check below compare against this run's
        // intent.
        val intent = selectedIntent.value
        // Cleared first, so a guide for the old intent or time never shows next to the new chart.
        // Deselecting an intent also empties the guide.
        directionGuide.value = null
        // Returns before the loading flag is raised, so no intent means no "推演方位中…" text.
        if (intent.isEmpty()) return@LaunchedEffect
        isFetchingGuide.value = true
        // The date and time are passed as state holders, not values. The result pairs the intent
        // it was fetched for with the guide, as the check below shows.
        val result = withContext(Dispatchers.IO) {
            fetchDirectionGuide(intent, apiClient, currentDate, currentTime, gson)
        }
        // A guide for an intent that is no longer selected is dropped.
        if (result?.first == selectedIntent.value) directionGuide.value = result.second
        // Lowered after every completed fetch, whether or not its guide was kept.
        isFetchingGuide.value = false
    }

    // The outer Box lets the SnackbarHost float over the bottom of the scrolling column.
    Box(modifier = Modifier.fillMaxSize()) {
        // All sections scroll together as one column; none of them scrolls on its own.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = InkWashTheme.dimensions.screenPadding)
        ) {
            Spacer(Modifier.height(16.dp))
            // ── Top bar: back, title, history, save ──
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack, modifier = Modifier.size(48.dp), content = backIcon)
                Text(
                    text = "奇门遁甲",
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.headlineMedium.copy(
                        fontWeight = FontWeight.Bold,
                        fontFamily = inkKaiFamily,
                        letterSpacing = 2.sp
                    ),
                    color = colors.bronze
                )
                TextButton(onClick = onNavigateToHistory) {
                    Text("历史", color = colors.paperAged, fontFamily = inkKaiFamily)
                }
                // Saving needs a chart and no save already running. isSaving is set before
                // launching, so a second tap ignores itself.
                IconButton(
                    onClick = {
                        val chart = qimenChart.value
                        if (chart != null && !isSaving) {
                            isSaving = true
                            // The chart is captured at tap time, while the date and time are read
                            // when the coroutine starts.
                            scope.launch {
                                val message = saveQimenChart(context, chart, currentDate.value, currentTime.value)
                                // Reset before the snackbar, because showSnackbar suspends until
                                // the snackbar is dismissed. Otherwise the button would stay
                                // blocked for that long.
                                isSaving = false
                                snackbarHostState.showSnackbar(message)
                            }
                        }
                    },
                    content = saveIcon
                )
            }
            Spacer(Modifier.height(8.dp))

            // ── Time of the chart ──
            InkCard(modifier = Modifier.fillMaxWidth(), variant = InkCardVariant.Outlined) {
                // The button only opens the dialog. The date changes when the dialog confirms.
                TimeRow("日期", currentDate.value.format(dateFormat)) {
                    OutlinedButton(onClick = { showDatePicker = true }, content = pickDateLabel)
                }
                Spacer(Modifier.height(8.dp))
                TimeRow("时间", currentTime.value.format(timeFormat)) {
                    OutlinedButton(onClick = { showTimePicker = true }, content = pickTimeLabel)
                }
                Spacer(Modifier.height(12.dp))
                // Disabled while isTransitioning is true. The chart effect clears that flag once
                // the next chart is applied.
                InkButton(
                    text = "下一时辰",
                    onClick = AdvanceToNextHour(isTransitioning, selectedPalace, currentTime, currentDate),
                    modifier = Modifier.fillMaxWidth(),
                    variant = InkButtonVariant.Secondary,
                    enabled = !isTransitioning.value
                )
            }
            Spacer(Modifier.height(12.dp))

            // ── The chart ──
            AnimatedContent(
                targetState = qimenChart.value,
                transitionSpec = QimenChartTransition,
                label = "qimenChart"
            ) { chart ->
                if (chart == null) {
                    // Shown while no chart has been applied yet.
                    Box(Modifier.fillMaxWidth().height(200.dp), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(color = colors.bronze)
                    }
                } else {
                    Column {
                        ChartHeader(chart, selectedStar, selectedDoor)
                        Spacer(Modifier.height(12.dp))
                        // alpha still lays the grid out while it is hidden, so its position is
                        // reported and gridEntered can turn true. Leaving the grid out of
                        // composition would block that.
                        PalaceGrid(
                            chart = chart,
                            selectedPalace = selectedPalace,
                            modifier = Modifier
                                .onGloballyPositioned(QimenGridVisibilityListener(gridEntered))
                                .alpha(if (gridEntered.value) 1f else 0f)
                        )
                    }
                }
            }
            Spacer(Modifier.height(12.dp))

            // ── The selected palace ──
            AnimatedContent(
                targetState = selectedPalace.value?.position?.index,
                transitionSpec = PalaceAnalysisTransition,
                label = "palaceDetail"
            ) { index ->
                val palace = qimenChart.value?.palaces?.find { it.position.index == index }
                // The palace is looked up by index in the current chart. A null index, or an index
                // missing from the chart, shows nothing.
                if (palace != null) {
                    // Null until the server interpretation arrives; the detail card then omits its
                    // vitality and stem-combination lines.
                    val analysis = qimenInterpretation.value?.palaceAnalyses?.find { it.palaceIndex == index }
                    PalaceDetail(palace, analysis, detailExpanded)
                }
            }
            Spacer(Modifier.height(12.dp))

            // ── Intent and direction guide ──
            IntentSection(selectedIntent, directionGuide.value, isFetchingGuide.value)
            Spacer(Modifier.height(12.dp))

            // ── Interpretation ──
            if (isFetchingInterpretation.value) {
                // Can show at the same time as an older summary below it.
                Text("解读中…", color = colors.paperAged, fontSize = 13.sp, fontFamily = inkKaiFamily)
            }
            // A blank summary is hidden rather than leaving an empty text line.
            qimenChart.value?.interpretation?.takeIf { it.isNotBlank() }?.let { summary ->
                Text(summary, color = colors.paperNew, fontSize = 14.sp, fontFamily = inkKaiFamily, lineHeight = 22.sp)
            }
            val interpretation = qimenInterpretation.value
            // AnimatedVisibility keeps composing its content during the exit animation. That is
            // why the null check inside is still needed once visible turns false.
            AnimatedVisibility(visible = interpretation != null) {
                if (interpretation != null) {
                    with(InterpretationContent(interpretation)) { Content() }
                }
            }
            Spacer(Modifier.height(32.dp))
        }

        // Placed last in the Box, so it draws above the scrolling content.
        SnackbarHost(
            hostState = snackbarHostState,
            modifier = Modifier.align(Alignment.BottomCenter).padding(16.dp)
        )
    }

    // Confirming clears the selection before changing the date. The date change restarts both
    // effects.
    if (showDatePicker) {
        InkDatePickerDialog(
            onDateSelected = {
                selectedPalace.value = null
                currentDate.value = it
                showDatePicker = false
            },
            onDismiss = { showDatePicker = false },
            title = "选择日期",
            initialDate = currentDate.value
        )
    }
    // The picker state is remembered only while the dialog is shown, so each opening starts from
    // the current chart time. The third argument selects the 24-hour mode.
    if (showTimePicker) {
        val pickerState = rememberTimePickerState(currentTime.value.hour, currentTime.value.minute, true)
        AlertDialog(
            onDismissRequest = { showTimePicker = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        selectedPalace.value = null
                        currentTime.value = LocalTime.of(pickerState.hour, pickerState.minute)
                        showTimePicker = false
                    },
                    content = timePickerConfirmLabel
                )
            },
            dismissButton = { TextButton(onClick = { showTimePicker = false }, content = timePickerCancelLabel) },
            text = { TimePicker(state = pickerState) },
            containerColor = colors.inkDense
        )
    }
    // The star's Chinese name titles the dialog.
    selectedStar.value?.let { star ->
        TermDialog(
            title = "值符 · ${star.chinese}",
            fortune = star.fortune,
            description = star.detailedDesc,
            suitable = star.suitable,
            avoid = star.avoid,
            onDismiss = { selectedStar.value = null },
            closeLabel = starDialogCloseLabel
        )
    }
    // The door's shortDesc serves as its name here, as it does in the header button.
    selectedDoor.value?.let { door ->
        TermDialog(
            title = "值使 · ${door.shortDesc}",
            fortune = door.fortune,
            description = door.detailedDesc,
            suitable = door.suitable,
            avoid = door.avoid,
            onDismiss = { selectedDoor.value = null },
            closeLabel = doorDialogCloseLabel
        )
    }
}

/**
 * Moves the chart to the start of the next 时辰 (the periods start at odd hours, 子 at 23:00),
 * crossing into the next day after 23:00. The palace selection is cleared and the chart marked
 * as transitioning until the new one is applied.
 */
internal fun calculateNextHour(
    isTransitioning: MutableState<Boolean>,
    selectedPalace: MutableState<Palace?>,
    currentTime: MutableState<LocalTime>,
    currentDate: MutableState<LocalDate>
) {
    // Only the hour counts; minutes are dropped, and the new time always falls on the full hour.
    val hour = currentTime.value.hour
    // 13:xx and 14:xx both lie in 未 (13–15), so both move to 15:00; 23:xx moves to 01:00.
    val next = (if (hour % 2 == 1) hour + 2 else hour + 1).let {
        // 22:40 is even, becomes 23 and stays on the same day. 23:10 becomes 25, which wraps to
        // 01:00 with a day change. 00:30 becomes 01:00.
        if (it >= 24) ShiChenTime(it - 24, true) else ShiChenTime(it, false)
    }
    // All four writes happen in one event and land before the next recomposition, so the chart
    // effect restarts once with the new date and time together.
    isTransitioning.value = true
    selectedPalace.value = null
    if (next.crossesMidnight) currentDate.value = currentDate.value.plusDays(1)
    currentTime.value = LocalTime.of(next.hour, 0)
}

/**
 * The server's chart of [date] at [time]: GET /qimen/calculate. Null on any failure, so the
 * caller falls back to the local calculation.
 */
internal fun fetchQimenChart(apiClient: OkHttpClient, date: LocalDate, time: LocalTime, gson: Gson): QimenCalcResponse? =
    try {
        // A malformed base URL throws in toHttpUrl and ends in the catch below. month is 1 to 12
        // and hour is 0 to 23.
        val url = "${AppConfig.API_BASE_URL}/api/v1/qimen/calculate".toHttpUrl().newBuilder()
            .addQueryParameter("year", date.year.toString())
            .addQueryParameter("month", date.monthValue.toString())
            .addQueryParameter("day", date.dayOfMonth.toString())
            .addQueryParameter("hour", time.hour.toString())
            .addQueryParameter("minute", time.minute.toString())
            .build()
        // execute blocks the calling thread. use closes the response body on every path.
        apiClient.newCall(Request.Builder().url(url).get().build()).execute().use { response ->
            if (response.isSuccessful) {
                // Two checks apply: the HTTP status must succeed and the envelope code must be
                // 200. A null body string makes Gson return null.
                gson.fromJson(response.body?.string(), QimenCalcResponse::class.java)?.takeIf { it.code == 200 }
            } else null
        }
    } catch (e: Exception) {
        // Covers IO errors and JSON parse errors alike, so the caller only ever sees null.
        AppLogger.e("QimenScreen fetchQimenChart failed", e)
        null
    }

/**
 * Seals the chart: a QIMEN history record (dated by the chart's time, so History reopens it) and
 * the server copy. A failed server save still keeps the local record.
 */
private suspend fun saveQimenChart(
    context: android.content.Context,
    chart: QimenChart,
    date: LocalDate,
    time: LocalTime
): String {
    // Only the pillars are needed, for the server request.
    val pillars = chart.fourPillars
    // Runs on the caller's dispatcher; only the server call below is moved to IO. The returned
    // Boolean feeds the outcome message.
    val savedLocally = HistoryManager.saveRecord(
        context = context,
        type = ReadingType.QIMEN,
        title = "奇门：${date.format(dateFormat)} ${time.format(timeFormat)}",
        summary = "${chart.yinYang}${chart.basePattern} 值符${chart.zhiFu.chinese} 值使${chart.zhiShi.shortDesc}",
        date = date,
        time = time
    )
    // question is always empty here. Each pillar joins its stem and branch, so a 甲 stem with a 子
    // branch gives "甲子". The request sends numericPattern, while the summary above uses
    // basePattern.
    val request = SaveQimenRequest(
        question = "",
        calculationDate = "${date.format(dateFormat)} ${time.format(timeFormat)}",
        yearPillar = pillars.yearStem + pillars.yearBranch,
        monthPillar = pillars.monthStem + pillars.monthBranch,
        dayPillar = pillars.dayStem + pillars.dayBranch,
        hourPillar = pillars.hourStem + pillars.hourBranch,
        basePattern = chart.numericPattern,
        yinYang = chart.yinYang,
        zhiFuStar = chart.zhiFu.chinese,
        zhiShiDoor = chart.zhiShi.shortDesc,
        xunKong = chart.xunKong,
        maXing = chart.maXing,
        auspiciousLevel = chart.auspiciousLevel,
        remark = chart.interpretation.ifBlank { null }
    )
    // Any failure of the server save shows up only as a failed Result, so it cannot undo the local
    // record.
    val savedRemotely = withContext(Dispatchers.IO) { IChingApi.saveQimenChart(request) }.isSuccess
    // There are three outcomes. A server success with a failed local save still reports "保存失败",
    // since the local result decides first.
    return when {
        savedLocally && savedRemotely -> "已封存"
        savedLocally -> "已保存到本地"
        else -> "保存失败"
    }
}

/** A label, its value and a trailing action. */
@Composable
private fun TimeRow(label: String, value: String, action: @Composable () -> Unit) {
    val colors = InkWashTheme.colors
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, color = colors.paperWeathered, fontSize = 13.sp, fontFamily = inkKaiFamily)
        Spacer(Modifier.width(12.dp))
        Text(
            value,
            modifier = Modifier.weight(1f),
            color = colors.paperNew,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = inkKaiFamily
        )
        // Drawn after the weighted value, so the value takes all the width the label and action
        // leave.
        action()
    }
}

/** Pillars, pattern and the 值符 star / 值使 door, each opening its detail. */
@Composable
private fun ChartHeader(
    chart: QimenChart,
    selectedStar: MutableState<QimenStar?>,
    selectedDoor: MutableState<QimenDoor?>
) {
    val colors = InkWashTheme.colors
    val p = chart.fourPillars
    InkCard(modifier = Modifier.fillMaxWidth(), variant = InkCardVariant.Outlined) {
        // Stems and branches are joined in year, month, day and hour order, each with its unit
        // character.
        Text(
            "${p.yearStem}${p.yearBranch}年 ${p.monthStem}${p.monthBranch}月 ${p.dayStem}${p.dayBranch}日 ${p.hourStem}${p.hourBranch}时",
            color = colors.paperNew,
            fontSize = 14.sp,
            fontFamily = inkKaiFamily
        )
        Spacer(Modifier.height(4.dp))
        // A missing xunKong or maXing shows as "-".
        Text(
            "${chart.yinYang}${chart.basePattern}  旬空 ${chart.xunKong ?: "-"}  马星 ${chart.maXing ?: "-"}  吉度 ${chart.auspiciousLevel}",
            color = colors.paperAged,
            fontSize = 12.sp,
            fontFamily = inkKaiFamily
        )
        Spacer(Modifier.height(8.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Each button passes the chart's own star or door to its selection action, which opens
            // the matching TermDialog.
            TextButton(onClick = QimenChartStarSelection(chart, selectedStar)) {
                Text("值符 ${chart.zhiFu.chinese}", color = colors.bronze, fontFamily = inkKaiFamily)
            }
            TextButton(onClick = QimenChartDoorSelection(chart, selectedDoor)) {
                Text("值使 ${chart.zhiShi.shortDesc}", color = colors.bronze, fontFamily = inkKaiFamily)
            }
        }
    }
}

/** The nine palaces in Luoshu order; tapping a palace selects it, tapping it again clears it. */
@Composable
private fun PalaceGrid(chart: QimenChart, selectedPalace: MutableState<Palace?>, modifier: Modifier = Modifier) {
    // The caller's modifier goes on the outer Column, so its alpha and position listener cover the
    // whole grid.
    Column(modifier = modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // Three rows of three, from top to bottom: 4 9 2, 3 5 7, 8 1 6.
        luoshuRows.forEach { row ->
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                row.forEach { index ->
                    val palace = chart.palaces.find { it.position.index == index }
                    // A palace missing from the chart leaves a gap of equal weight, so the grid
                    // keeps three columns.
                    if (palace == null) {
                        Spacer(Modifier.weight(1f))
                    } else {
                        // Each index gets its own toggle class. The else branch takes index 9, the
                        // only other value luoshuRows holds.
                        val onClick: () -> Unit = when (index) {
                            1 -> TogglePalace1(palace, selectedPalace)
                            2 -> TogglePalace2(palace, selectedPalace)
                            3 -> TogglePalace3(palace, selectedPalace)
                            4 -> TogglePalace4(palace, selectedPalace)
                            5 -> TogglePalace5(palace, selectedPalace)
                            6 -> TogglePalace6(palace, selectedPalace)
                            7 -> TogglePalace7(palace, selectedPalace)
                            8 -> TogglePalace8(palace, selectedPalace)
                            else -> TogglePalace9(palace, selectedPalace)
                        }
                        // Selection is compared by index, not by object, so it keeps matching
                        // after the chart object is replaced.
                        PalaceCell(
                            palace = palace,
                            selected = selectedPalace.value?.position?.index == index,
                            onClick = onClick,
                            modifier = Modifier.weight(1f)
                        )
                    }
                }
            }
        }
    }
}

/** One palace: trigram and direction, spirit, star, door, and the heaven / earth stems. */
@Composable
private fun PalaceCell(palace: Palace, selected: Boolean, onClick: () -> Unit, modifier: Modifier) {
    val colors = InkWashTheme.colors
    val shape = RoundedCornerShape(InkWashTheme.dimensions.qimenCellCornerRadius)
    // The centre palace 5 has no compass entry and is labelled "中".
    val direction = compass.find { it.palaceIndex == palace.position.index }?.label ?: "中"
    // Each cell is square. clickable comes before padding, so taps on the padded edge also select
    // the cell, and selected is exposed to accessibility.
    Column(
        modifier = modifier
            .aspectRatio(1f)
            .border(1.dp, if (selected) colors.cinnabar else colors.inkWash.copy(alpha = 0.3f), shape)
            .background(colors.inkDense, shape)
            .semantics(properties = SelectedSemanticsSetter(selected))
            .clickable(onClick = onClick)
            .padding(InkWashTheme.dimensions.qimenCellPadding),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.SpaceEvenly
    ) {
        Text(
            "${palace.position.guaName}${palace.position.index}·$direction",
            color = colors.bronze,
            fontSize = 11.sp,
            fontFamily = inkKaiFamily
        )
        // An absent spirit or door still renders an empty Text, so every cell keeps the same rows.
        Text(palace.spirit?.chinese ?: "", color = colors.paperAged, fontSize = 11.sp, fontFamily = inkKaiFamily)
        Text(palace.star.chinese, color = colors.paperNew, fontSize = 13.sp, fontFamily = inkKaiFamily)
        Text(palace.door?.shortDesc ?: "", color = colors.paperNew, fontSize = 13.sp, fontFamily = inkKaiFamily)
        // A heaven stem 丙 over an earth stem 戊, in a palace that is both 空亡 and 马星, reads "丙/戊 空
        // 马".
        Text(
            "${palace.tianPanStem}/${palace.diPanStem}" +
                (if (palace.isKongWang) " 空" else "") + (if (palace.isMaXing) " 马" else ""),
            color = colors.paperWeathered,
            fontSize = 11.sp,
            fontFamily = inkKaiFamily
        )
    }
}

/** The selected palace: its door, star and spirit, the server's analysis, and the long texts. */
@Composable
private fun PalaceDetail(palace: Palace, analysis: PalaceAnalysis?, detailExpanded: MutableState<Boolean>) {
    val colors = InkWashTheme.colors
    InkCard(modifier = Modifier.fillMaxWidth(), variant = InkCardVariant.Outlined) {
        Text(
            "${palace.position.guaName}宫（${palace.position.index}）",
            color = colors.bronze,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = inkKaiFamily
        )
        Spacer(Modifier.height(6.dp))
        // Door and spirit lines appear only when present; the star line always does.
        palace.door?.let { DetailLine("门", "${it.shortDesc}（${it.fortune}）宜${it.suitable}") }
        DetailLine("星", "${palace.star.chinese}（${palace.star.fortune}）宜${palace.star.suitable}")
        palace.spirit?.let { DetailLine("神", "${it.chinese}（${it.fortune}）宜${it.suitable}") }
        // These lines come from the server analysis and are skipped when it is absent or the field
        // is null.
        analysis?.vitalityDesc?.let { DetailLine("旺衰", it) }
        analysis?.stemComboName?.let { DetailLine("干合", it) }
        TextButton(onClick = DetailExpandToggle(detailExpanded)) {
            Text(if (detailExpanded.value) "收起详解" else "展开详解", color = colors.bronze, fontFamily = inkKaiFamily)
        }
        if (detailExpanded.value) {
            // Null descriptions are dropped, leaving up to three paragraphs in door, star, spirit
            // order.
            listOfNotNull(palace.door?.detailedDesc, palace.star.detailedDesc, palace.spirit?.detailedDesc)
                .forEach { Text(it, color = colors.paperAged, fontSize = 13.sp, fontFamily = inkKaiFamily, lineHeight = 20.sp) }
        }
    }
}

/**
 * One labelled row, used by the palace detail and the interpretation cards.
 */
@Composable
private fun DetailLine(label: String, text: String) {
    val colors = InkWashTheme.colors
    Row(modifier = Modifier.padding(vertical = 2.dp)) {
        Text(label, color = colors.paperWeathered, fontSize = 13.sp, fontFamily = inkKaiFamily)
        Spacer(Modifier.width(8.dp))
        Text(text, color = colors.paperNew, fontSize = 13.sp, fontFamily = inkKaiFamily)
    }
}

/** The intent chips and, for the chosen intent, the door and direction to take and to avoid. */
@Composable
private fun IntentSection(selectedIntent: MutableState<String>, guide: QimenDirectionGuide?, loading: Boolean) {
    val colors = InkWashTheme.colors
    InkCard(modifier = Modifier.fillMaxWidth(), variant = InkCardVariant.Outlined) {
        Text("所求何事", color = colors.paperAged, fontSize = 13.sp, fontFamily = inkKaiFamily)
        Spacer(Modifier.height(8.dp))
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // One chip per intent, all of equal weight across a single row.
            intents.forEach { info ->
                val selected = selectedIntent.value == info.code
                val tint = info.color()
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .border(1.dp, if (selected) tint else colors.inkWash.copy(alpha = 0.3f), RoundedCornerShape(4.dp))
                        .semantics(properties = SelectedSemanticsSetter(selected))
                        .clickable(onClick = QimenIntentSelection(info.code, selectedIntent))
                        .padding(vertical = 6.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(info.icon, color = tint, fontSize = 16.sp, fontFamily = inkKaiFamily)
                    Text(info.label, color = colors.paperNew, fontSize = 12.sp, fontFamily = inkKaiFamily)
                }
            }
        }
        // The guide is cleared when a fetch starts, so this text normally shows alone.
        if (loading) {
            Spacer(Modifier.height(8.dp))
            Text("推演方位中…", color = colors.paperAged, fontSize = 13.sp, fontFamily = inkKaiFamily)
        }
        // Every guide field may be null: the main line falls back to "-" and the optional lines
        // are skipped.
        guide?.let { g ->
            Spacer(Modifier.height(8.dp))
            Text(
                "${g.intentChinese ?: ""}：宜往${g.primaryDoorDirection ?: "-"}（${g.primaryDoorName ?: "-"}，${g.primaryDoorPalace ?: "-"}宫）",
                color = colors.success,
                fontSize = 14.sp,
                fontFamily = inkKaiFamily
            )
            g.suggestion?.let { Text(it, color = colors.paperNew, fontSize = 13.sp, fontFamily = inkKaiFamily) }
            if (g.secondaryDirection != null) {
                Text("次选${g.secondaryDirection}：${g.secondaryReason ?: ""}", color = colors.paperAged, fontSize = 13.sp, fontFamily = inkKaiFamily)
            }
            if (g.avoidDirection != null) {
                Text("忌${g.avoidDirection}：${g.avoidReason ?: ""}", color = colors.cinnabar, fontSize = 13.sp, fontFamily = inkKaiFamily)
            }
        }
    }
}

/** Detail of the 值符 star or 值使 door, closed by [closeLabel]'s button. */
@Composable
private fun TermDialog(
    title: String,
    fortune: String,
    description: String,
    suitable: String,
    avoid: String,
    onDismiss: () -> Unit,
    closeLabel: @Composable androidx.compose.foundation.layout.RowScope.() -> Unit
) {
    val colors = InkWashTheme.colors
    // The close button and a tap outside both call the same onDismiss.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss, content = closeLabel) },
        title = { Text("$title（$fortune）", color = colors.bronze, fontFamily = inkKaiFamily) },
        text = {
            Column {
                Text(description, color = colors.paperNew, fontSize = 13.sp, fontFamily = inkKaiFamily, lineHeight = 20.sp)
                Spacer(Modifier.height(6.dp))
                Text("宜：$suitable", color = colors.success, fontSize = 13.sp, fontFamily = inkKaiFamily)
                Text("忌：$avoid", color = colors.cinnabar, fontSize = 13.sp, fontFamily = inkKaiFamily)
            }
        },
        containerColor = colors.inkDense
    )
}

/** The 值符 star and 值使 door of the server's interpretation, with the palaces they sit in. */
@Composable
internal fun ZhiFuZhiShiSection(info: ZhiFuZhiShiInfo) {
    val colors = InkWashTheme.colors
    InkCard(modifier = Modifier.fillMaxWidth(), variant = InkCardVariant.Outlined) {
        Text("值符值使", color = colors.paperAged, fontSize = 13.sp, fontFamily = inkKaiFamily)
        Spacer(Modifier.height(6.dp))
        // Each missing field shows as "-"; descriptions show only when present.
        DetailLine("值符", "${info.zhiFuStar ?: "-"}（${info.zhiFuFortune ?: "-"}）落${info.zhiFuPalace ?: "-"}宫")
        info.zhiFuStarDesc?.let { Text(it, color = colors.paperAged, fontSize = 12.sp, fontFamily = inkKaiFamily) }
        DetailLine("值使", "${info.zhiShiDoor ?: "-"}（${info.zhiShiFortune ?: "-"}）落${info.zhiShiPalace ?: "-"}宫")
        info.zhiShiDoorDesc?.let { Text(it, color = colors.paperAged, fontSize = 12.sp, fontFamily = inkKaiFamily) }
    }
}

/** Counts and names of the auspicious and inauspicious doors and stars. */
@Composable
internal fun AuspiciousSummarySection(summary: AuspiciousSummary) {
    val colors = InkWashTheme.colors
    InkCard(modifier = Modifier.fillMaxWidth(), variant = InkCardVariant.Outlined) {
        Text("吉凶汇总", color = colors.paperAged, fontSize = 13.sp, fontFamily = inkKaiFamily)
        Spacer(Modifier.height(6.dp))
        // A null count shows as 0, and a null or empty name list shows as "-".
        DetailLine(
            "吉门 ${summary.auspiciousDoorCount ?: 0}",
            summary.auspiciousDoors.orEmpty().joinToString("、").ifEmpty { "-" }
        )
        DetailLine(
            "凶门 ${summary.inauspiciousDoorCount ?: 0}",
            summary.inauspiciousDoors.orEmpty().joinToString("、").ifEmpty { "-" }
        )
        // Stars get counts only, with no names.
        DetailLine("吉星 ${summary.auspiciousStarCount ?: 0}", "凶星 ${summary.inauspiciousStarCount ?: 0}")
    }
}

/** One line per analysed palace: door, star and spirit with their fortunes, and its vitality. */
@Composable
internal fun PalaceAnalysisList(palaceAnalyses: List<PalaceAnalysis>) {
    val colors = InkWashTheme.colors
    InkCard(modifier = Modifier.fillMaxWidth(), variant = InkCardVariant.Outlined) {
        Text("九宫分析", color = colors.paperAged, fontSize = 13.sp, fontFamily = inkKaiFamily)
        // Palaces are listed in the order the server sent them.
        palaceAnalyses.forEach { a ->
            Spacer(Modifier.height(6.dp))
            // A fortune is shown in parentheses only when present. The line turns to the success
            // colour only when doorAuspicious is exactly true, so null counts as not auspicious.
            Text(
                "${a.palaceName ?: ""}${a.palaceIndex ?: ""}宫  ${a.door ?: ""}${a.doorFortune?.let { "($it)" } ?: ""}  " +
                    "${a.star ?: ""}${a.starFortune?.let { "($it)" } ?: ""}  ${a.spirit ?: ""}",
                color = if (a.doorAuspicious == true) colors.success else colors.paperNew,
                fontSize = 13.sp,
                fontFamily = inkKaiFamily
            )
            // The vitality line needs a description; a missing score leaves a blank gap.
            a.vitalityDesc?.let {
                Text("旺衰 ${a.vitalityScore ?: ""} $it", color = colors.paperAged, fontSize = 12.sp, fontFamily = inkKaiFamily)
            }
        }
    }
}
