/*
 * Lets the user pick a birth date and birth hour for two people, shows a chart computed on the
 * device for each, and asks a server for a compatibility analysis of the pair. It can then show
 * the returned score, dimensions, highlights and summary, and save them to history. HehunScreen
 * holds all state as remembered MutableStates. The analyze and retry buttons pass those State
 * objects to fetchHehun, which clears the old outcome, sends the request on IO and writes the
 * result or an error back on Main. The layout reads isFetchingHehun, hehunError and hehunResult to
 * show a spinner, an error card with retry, or HehunResultCard with a save button. Boolean flags
 * open the picker dialogs, and their choices write back into the same date and time states, which
 * also recomputes the local charts.
 */
package com.evvorio.app.presentation.ui.screens.hehun

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.*
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.Gson
import com.evvorio.app.calculation.BaziCalculator
import com.evvorio.app.data.HistoryManager
import com.evvorio.app.data.NetworkClient
import com.evvorio.app.data.ReadingType
import com.evvorio.app.domain.model.HehunData
import com.evvorio.app.presentation.ui.components.InkButton
import com.evvorio.app.presentation.ui.components.InkButtonSecondary
import com.evvorio.app.presentation.ui.components.InkButtonVariant
import com.evvorio.app.presentation.ui.components.InkCard
import com.evvorio.app.presentation.ui.components.InkCardVariant
import com.evvorio.app.presentation.ui.components.LotusDecoration
import com.evvorio.app.presentation.ui.theme.InkIcons
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import com.evvorio.app.presentation.ui.theme.inkKaiFamily
import java.time.LocalDate
import java.time.LocalTime
import kotlinx.coroutines.launch
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import com.evvorio.app.presentation.ui.components.BrushStrokeUnderline
import com.evvorio.app.presentation.ui.components.InkDivider
import com.evvorio.app.presentation.ui.components.InkDividerStyle
import androidx.compose.foundation.clickable
import androidx.compose.material3.Icon
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import com.evvorio.app.domain.model.BaziChart
import com.evvorio.app.domain.utils.ShiChenUtils
import java.time.format.DateTimeFormatter
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextButton
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalDensity
import com.evvorio.app.domain.model.Branch
import com.evvorio.app.domain.model.Stem
import com.evvorio.app.domain.model.enums.Element
import androidx.compose.runtime.MutableState
import com.evvorio.app.data.AppConfig
import com.evvorio.app.domain.model.HehunRequest
import com.evvorio.app.domain.model.HehunResponse
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

@Composable
fun HehunScreen(
    onNavigateBack: () -> Unit = {}
) {
    // The context is captured during composition so the save click handler can pass it to
    // HistoryManager later, outside composition.
    val context = LocalContext.current
    val colors = InkWashTheme.colors
    val dimensions = InkWashTheme.dimensions

    // One calculator instance survives recompositions, so the keyed remember blocks below reuse it
    // instead of creating one per recomposition.
    val calculator = remember { BaziCalculator() }
    val coroutineScope = rememberCoroutineScope()

    // Person 1 (男)
    val person1DateState = remember { mutableStateOf(LocalDate.now()) }
    // The raw State object is kept next to the delegated var because fetchHehun needs the
    // MutableState itself; the var is only a read/write shortcut over the same value.
    var person1Date by person1DateState
    // The default birth time is 12:00, which the time picker treats as the hour range 11..12 and
    // so shows as selected.
    val person1TimeState = remember { mutableStateOf(LocalTime.of(12, 0)) }
    var person1Time by person1TimeState
    // Each dialog below is composed only while its flag is true; selecting or dismissing in the
    // dialog sets the flag back to false.
    var showPerson1DatePicker by remember { mutableStateOf(false) }
    var showPerson1TimePicker by remember { mutableStateOf(false) }

    // Person 2 (女)
    val person2DateState = remember { mutableStateOf(LocalDate.now()) }
    var person2Date by person2DateState
    val person2TimeState = remember { mutableStateOf(LocalTime.of(12, 0)) }
    var person2Time by person2TimeState
    var showPerson2DatePicker by remember { mutableStateOf(false) }
    var showPerson2TimePicker by remember { mutableStateOf(false) }

    // Compute bazi for both persons
    val bazi1 = remember(person1Date, person1Time) {
        // Keyed on date and time, so the chart is recomputed only when one of them changes. Any
        // exception from the calculator becomes null, and PersonSection then simply omits the mini
        // chart instead of crashing the screen.
        runCatching { calculator.calculate(person1Date, person1Time) }.getOrNull()
    }
    val bazi2 = remember(person2Date, person2Time) {
        // Same as person 1: a failed calculation yields null and hides this person's chart.
        runCatching { calculator.calculate(person2Date, person2Time) }.getOrNull()
    }

    // Hehun result
    val hehunResultState = remember { mutableStateOf<HehunData?>(null) }
    // All three request states start empty. Only fetchHehun writes them, always clearing result
    // and error before a request and setting exactly one of them when it ends.
    val hehunResult by hehunResultState
    val isFetchingHehunState = remember { mutableStateOf(false) }
    val isFetchingHehun by isFetchingHehunState
    val hehunErrorState = remember { mutableStateOf<String?>(null) }
    val hehunError by hehunErrorState
    // Birth dates of the most recently requested analysis, used to label a saved record.
    val analyzedDatesState = remember { mutableStateOf(person1Date to person2Date) }

    // The remembered client and Gson are passed into fetchHehun, so repeated taps reuse the same
    // instances.
    val client = remember { NetworkClient.client }
    val gson = remember { Gson() }
    // The host shows the save outcome messages. It is placed over the scrolling column so messages
    // stay at the bottom of the screen whatever the scroll position.
    val snackbarHostState = remember { SnackbarHostState() }

    // The outer Box layers the scrollable content and the SnackbarHost. The picker dialogs are
    // composed after the Box, outside the scroll.
    Box(modifier = Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = dimensions.screenPadding)
        ) {
            // ── Top bar ──────────────────────────────────────────────
            Spacer(Modifier.height(16.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The back button only invokes the callback; with the default empty lambda,
                // tapping it does nothing.
                IconButton(onClick = onNavigateBack, modifier = Modifier.size(48.dp)) {
                    Icon(
                        painter = painterResource(InkIcons.arrowBack),
                        contentDescription = "返回",
                        modifier = Modifier.size(20.dp),
                        tint = colors.paperNew
                    )
                }
                Spacer(Modifier.width(4.dp))
                // Weight 1 lets the title column take all width left between the back button and
                // the decoration, pushing the lotus to the far right.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = "合婚",
                        style = MaterialTheme.typography.headlineMedium.copy(
                            fontWeight = FontWeight.Bold,
                            fontFamily = inkKaiFamily,
                            letterSpacing = 2.sp
                        ),
                        color = colors.bronze
                    )
                    Text(
                        text = "八字合婚 · 十大维度分析",
                        style = MaterialTheme.typography.bodyMedium.copy(
                            fontFamily = inkKaiFamily
                        ),
                        color = colors.paperAged
                    )
                }
                LotusDecoration(
                    size = 28.dp,
                    color = colors.bronze
                )
            }

            Spacer(Modifier.height(24.dp))

            // ── Person 1 ─────────────────────────────────────────────
            PersonSection(
                title = "男方",
                titleColor = colors.cinnabar,
                selectedDate = person1Date,
                selectedTime = person1Time,
                baziChart = bazi1,
                onDateClick = { showPerson1DatePicker = true },
                onTimeClick = { showPerson1TimePicker = true }
            )

            Spacer(Modifier.height(16.dp))

            // ── Person 2 ─────────────────────────────────────────────
            PersonSection(
                title = "女方",
                titleColor = colors.success,
                selectedDate = person2Date,
                selectedTime = person2Time,
                baziChart = bazi2,
                onDateClick = { showPerson2DatePicker = true },
                onTimeClick = { showPerson2TimePicker = true }
            )

            // The layout places the analyze button after both person cards and before the loading,
            // error and result areas.
            Spacer(Modifier.height(24.dp))

            // ── Analyze button ───────────────────────────────────────
            InkButton(
                text = if (isFetchingHehun) "分析中…" else "开始合婚分析",
                onClick = {
                    if (!isFetchingHehun) {
                        // The birth dates are recorded at click time so the saved record's label
                        // names the pair that was analyzed, even if the pickers change before
                        // saving.
                        analyzedDatesState.value = person1Date to person2Date
                        // The isFetchingHehun check above keeps a second tap from starting a
                        // parallel request while one is in flight. The button itself stays enabled
                        // and only its text changes.
                        fetchHehun(
                            coroutineScope,
                            isFetchingHehunState,
                            hehunErrorState,
                            hehunResultState,
                            gson,
                            client,
                            person1DateState,
                            person1TimeState,
                            person2DateState,
                            person2TimeState
                        )
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                variant = InkButtonVariant.Primary,
                enabled = true
            )

            Spacer(Modifier.height(24.dp))

            // ── Loading ──────────────────────────────────────────────
            AnimatedVisibility(
                visible = isFetchingHehun,
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                // The card fades in while isFetchingHehun is true. fetchHehun sets that flag
                // before launching, so the spinner appears on the same frame as the tap.
                InkCard(
                    modifier = Modifier.fillMaxWidth(),
                    variant = InkCardVariant.Outlined
                ) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(16.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator(color = colors.bronze)
                    }
                }
            }

            // ── Error ────────────────────────────────────────────────
            if (!isFetchingHehun && hehunError != null) {
                // The card is shown only after a finished request that failed. Starting a new
                // request clears hehunError, which hides this card.
                InkCard(
                    modifier = Modifier.fillMaxWidth(),
                    variant = InkCardVariant.Outlined
                ) {
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // The null fallback only satisfies the type, since the surrounding if
                        // already requires hehunError to be non-null.
                        Text(
                            text = hehunError ?: "",
                            style = MaterialTheme.typography.bodySmall.copy(
                                fontFamily = inkKaiFamily
                            ),
                            color = colors.cinnabar
                        )
                        Spacer(Modifier.height(8.dp))
                        // Retry repeats the analyze button's steps: it records the current dates
                        // for the label and sends the current pickers' values, not the ones that
                        // failed.
                        InkButtonSecondary(
                            text = "重试",
                            onClick = {
                                analyzedDatesState.value = person1Date to person2Date
                                fetchHehun(
                                    coroutineScope,
                                    isFetchingHehunState,
                                    hehunErrorState,
                                    hehunResultState,
                                    gson,
                                    client,
                                    person1DateState,
                                    person1TimeState,
                                    person2DateState,
                                    person2TimeState
                                )
                            }
                        )
                    }
                }
            }

            // ── Result ───────────────────────────────────────────────
            hehunResult?.let { result ->
                if (!isFetchingHehun) {
                    // The result is drawn only when not fetching. fetchHehun also sets hehunResult
                    // to null at the start of each request, so an older result never stays visible
                    // under the spinner.
                    HehunResultCard(data = result)

                    Spacer(Modifier.height(24.dp))

                    // ── Save button ──────────────────────────────────
                    var isSaving by remember { mutableStateOf(false) }
                    InkButton(
                        text = "保存合婚记录",
                        onClick = {
                            if (!isSaving) {
                                // The isSaving flag is set and cleared within the same click
                                // handler, because saveRecord is called synchronously here rather
                                // than in a coroutine.
                                isSaving = true
                                // The pair of dates stored when the analysis was requested is
                                // used, not the dates currently in the pickers.
                                val (analyzedDate1, analyzedDate2) = analyzedDatesState.value
                                // Only month and day go into the label. For example, births on
                                // 1990-03-05 and 1992-11-20 give "合婚：03/05 × 11/20".
                                val label = "合婚：${analyzedDate1.format(java.time.format.DateTimeFormatter.ofPattern("MM/dd"))} × ${analyzedDate2.format(java.time.format.DateTimeFormatter.ofPattern("MM/dd"))}"
                                // The server summary is preferred. Without one, level and score
                                // are joined, e.g. level "上等" and score 82 give "上等 (82分)", and
                                // both missing give " (0分)".
                                val summary = result.summary
                                    ?: "${result.level ?: ""} (${result.score ?: 0}分)"
                                // The date and time passed here are the moment of saving, not
                                // either birth. The returned Boolean picks the snackbar text.
                                val saved = HistoryManager.saveRecord(
                                    context = context,
                                    type = ReadingType.HEHUN,
                                    title = label,
                                    summary = summary,
                                    date = LocalDate.now(),
                                    time = LocalTime.now()
                                )
                                isSaving = false
                                // showSnackbar suspends until the message is dismissed, so it
                                // needs a coroutine and cannot run directly in the click handler.
                                coroutineScope.launch {
                                    snackbarHostState.showSnackbar(if (saved) "已保存" else "保存失败")
                                }
                            }
                        },
                        modifier = Modifier.fillMaxWidth(),
                        variant = InkButtonVariant.Bronze,
                        enabled = true
                    )

                    Spacer(Modifier.height(20.dp))
                    com.evvorio.app.presentation.ui.components.InkDisclaimer()
                }
            }

            Spacer(Modifier.height(32.dp))
        }

        // The host sits at the bottom centre of the outer Box, drawn above the scrolling content.
        SnackbarHost(
            hostState = snackbarHostState,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(16.dp)
        )
    }

    // ── Date Picker: Person 1 ────────────────────────────────────────
    if (showPerson1DatePicker) {
        // The chosen date replaces person1Date, which re-keys the bazi1 calculation and updates
        // PersonSection on the next recomposition.
        com.evvorio.app.presentation.ui.components.InkDatePickerDialog(
            selectedDate = person1Date,
            title = "选择出生日期",
            onDateSelected = {
                person1Date = it
                showPerson1DatePicker = false
            },
            onDismiss = { showPerson1DatePicker = false }
        )
    }

    // ── Date Picker: Person 2 ────────────────────────────────────────
    if (showPerson2DatePicker) {
        com.evvorio.app.presentation.ui.components.InkDatePickerDialog(
            selectedDate = person2Date,
            title = "选择出生日期",
            onDateSelected = {
                person2Date = it
                showPerson2DatePicker = false
            },
            onDismiss = { showPerson2DatePicker = false }
        )
    }

    // ── Time Picker: Person 1 ────────────────────────────────────────
    if (showPerson1TimePicker) {
        // The dialog receives the current time only as its starting selection. It returns a whole
        // hour, so any minutes are dropped once a choice is confirmed.
        HehunTimePickerDialog(
            time = person1Time,
            onTimeSelected = {
                person1Time = it
                showPerson1TimePicker = false
            },
            onDismiss = { showPerson1TimePicker = false }
        )
    }

    // ── Time Picker: Person 2 ────────────────────────────────────────
    if (showPerson2TimePicker) {
        HehunTimePickerDialog(
            time = person2Time,
            onTimeSelected = {
                person2Time = it
                showPerson2TimePicker = false
            },
            onDismiss = { showPerson2TimePicker = false }
        )
    }

}

/**
 * 八字合婚请求：POST /bazi/hehun，两人的出生日期（yyyy-MM-dd）与时辰（HH:mm）。
 * Runs on IO; the states are written on Main. The shared [client] carries the auth header.
 */
fun fetchHehun(
    scope: CoroutineScope,
    isFetchingHehun: MutableState<Boolean>,
    hehunError: MutableState<String?>,
    hehunResult: MutableState<HehunData?>,
    gson: Gson,
    client: OkHttpClient,
    person1Date: MutableState<LocalDate>,
    person1Time: MutableState<LocalTime>,
    person2Date: MutableState<LocalDate>,
    person2Time: MutableState<LocalTime>
) {
        // These three writes happen on the calling thread before the coroutine starts. The UI
        // therefore shows the spinner and hides the old error and result immediately.
        isFetchingHehun.value = true
        hehunError.value = null
        hehunResult.value = null

        // The request runs on the IO dispatcher because execute() blocks. Every state write inside
        // switches back to Main with withContext.
        scope.launch(Dispatchers.IO) {
            try {
                // 格式化日期和时间
                val person1DateStr = person1Date.value.format(DateTimeFormatter.ISO_LOCAL_DATE)
                // The date and time values are read inside the IO coroutine, just after launch.
                // Dates go out as ISO yyyy-MM-dd and times as 24-hour HH:mm, e.g. 2024-01-05 and
                // 08:00.
                val person1TimeStr = person1Time.value.format(DateTimeFormatter.ofPattern("HH:mm"))
                val person2DateStr = person2Date.value.format(DateTimeFormatter.ISO_LOCAL_DATE)
                val person2TimeStr = person2Time.value.format(DateTimeFormatter.ofPattern("HH:mm"))

                // The constructor takes the four strings in positional order: person 1 date and
                // time, then person 2 date and time.
                val requestBody = HehunRequest(
                    person1DateStr,
                    person1TimeStr,
                    person2DateStr,
                    person2TimeStr
                )

                // The request object becomes JSON through the same Gson instance that later parses
                // the response.
                val json = gson.toJson(requestBody)
                val body = json.toRequestBody("application/json; charset=utf-8".toMediaType())

                // The endpoint is built by appending the fixed path to AppConfig.API_BASE_URL; the
                // base value must not end with a slash, or the URL gets a double one.
                val request = Request.Builder()
                    .url("${AppConfig.API_BASE_URL}/api/v1/bazi/hehun")
                    .post(body)
                    .build()

                // use closes the response on every path, including the early return below.
                client.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) {
                        // A non-2xx HTTP status ends the request with the numeric code in the
                        // message, e.g. "请求失败: 500". The body is not read in that case.
                        withContext(Dispatchers.Main) {
                            isFetchingHehun.value = false
                            hehunError.value = "请求失败: ${response.code}"
                        }
                        // return@launch leaves the whole coroutine, so the success parsing below
                        // never runs for an HTTP error.
                        return@launch
                    }

                    // The body is read fully as a string. A missing body gives null, and Gson
                    // returns null for null input, so that case lands in the else branch below.
                    val responseText = response.body?.string()
                    // Malformed JSON makes Gson throw, and the general Exception catch at the end
                    // handles it.
                    val hehunResponse: HehunResponse? = gson.fromJson(responseText, HehunResponse::class.java)

                    // Success needs both an envelope code of 200 and non-null data. HTTP 200 with
                    // envelope code 400, or with code 200 and no data, is treated as an error.
                    if (hehunResponse?.code == 200 && hehunResponse.data != null) {
                        withContext(Dispatchers.Main) {
                            isFetchingHehun.value = false
                            hehunResult.value = hehunResponse.data
                        }
                    } else {
                        withContext(Dispatchers.Main) {
                            isFetchingHehun.value = false
                            // The server's own message is shown when present, otherwise a fixed
                            // format error text.
                            hehunError.value = hehunResponse?.message ?: "返回数据格式错误，请重试"
                        }
                    }
                }
            } catch (e: IOException) {
                // IOException covers connection and read failures from execute() and string(). It
                // is caught before the broader Exception so it gets its own network message.
                withContext(Dispatchers.Main) {
                    isFetchingHehun.value = false
                    hehunError.value = "网络请求失败: ${e.message}"
                }
            } catch (e: Exception) {
                // Anything else, such as a JSON syntax error or a runtime exception, ends the
                // request with a general message. isFetchingHehun is always reset so the button
                // works again.
                withContext(Dispatchers.Main) {
                    isFetchingHehun.value = false
                    hehunError.value = "请求失败: ${e.message}"
                }
            }
        }
}

// Match result card: score, level, both charts, dimensions, highlights and summary.
@Composable
private fun HehunResultCard(
    data: HehunData
) {
    val ink = InkWashTheme.colors
    // Missing score and level fall back to 0 and an empty string, so the card still renders with
    // partial data.
    val score = data.score ?: 0
    val level = data.level ?: ""
    // The checks run top down, so the first threshold met wins. For example, 80 gives success, 65
    // bronze, 50 paperAged, and 30 or a missing score gives cinnabar.
    val resultColor = when {
        score >= 75 -> ink.success
        score >= 60 -> ink.bronze
        score >= 45 -> ink.paperAged
        else        -> ink.cinnabar
    }
    // The sections below appear in a fixed order: header, total score, charts, dimensions,
    // highlights, summary. Each optional section is skipped when its data is null or empty.
    InkCard(modifier = Modifier.fillMaxWidth(), variant = InkCardVariant.Outlined) {
        Text(
            text          = "合婚结果",
            color         = ink.paperNew,
            fontSize      = 14.sp,
            fontWeight    = FontWeight.Bold,
            fontFamily    = inkKaiFamily,
            letterSpacing = 2.sp
        )
        Spacer(Modifier.height(4.dp))
        BrushStrokeUnderline(width = 60.dp, color = resultColor.copy(alpha = 0.5f))
        Spacer(Modifier.height(16.dp))

        // ── 总分与等级 ────────────────────────────────
        Row(
            modifier              = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment     = Alignment.CenterVertically
        ) {
            Text(
                text       = "十大维度综合评定",
                color      = ink.paperWeathered,
                fontSize   = 13.sp,
                fontFamily = inkKaiFamily
            )
            // The large score and its unit sit in a centred column on the right, opposite the
            // caption.
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(
                    text       = score.toString(),
                    color      = resultColor,
                    fontSize   = 36.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = inkKaiFamily
                )
                Text(
                    text       = "分",
                    color      = ink.paperAged,
                    fontSize   = 13.sp,
                    fontFamily = inkKaiFamily
                )
            }
        }

        Spacer(Modifier.height(12.dp))
        // The level text is centred on its own row in the score's colour. An empty level leaves a
        // blank line of that height.
        Box(
            modifier         = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text          = level,
                color         = resultColor,
                fontSize      = 20.sp,
                fontWeight    = FontWeight.Bold,
                fontFamily    = inkKaiFamily,
                letterSpacing = 4.sp
            )
        }

        // ── 双方命盘摘要 ─────────────────────────────
        if (data.person1 != null || data.person2 != null) {
            // The pillar section appears if either person is present, and each side renders only
            // its own non-null entry, so one chart can show alone.
            Spacer(Modifier.height(16.dp))
            InkDivider(style = InkDividerStyle.YinYao)
            Spacer(Modifier.height(12.dp))
            Row(
                modifier              = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment     = Alignment.Top
            ) {
                // Both columns pass the pillar strings straight to PersonPillarColumn, which
                // tolerates null or oddly sized values.
                data.person1?.let { p ->
                    PersonPillarColumn(
                        "男方",
                        p.yearPillar,
                        p.monthPillar,
                        p.dayPillar,
                        p.hourPillar,
                        p.dayMasterElement,
                        p.yearNaYin,
                        ink.cinnabar
                    )
                }
                data.person2?.let { p ->
                    PersonPillarColumn(
                        "女方",
                        p.yearPillar,
                        p.monthPillar,
                        p.dayPillar,
                        p.hourPillar,
                        p.dayMasterElement,
                        p.yearNaYin,
                        ink.success
                    )
                }
            }
        }

        // ══ 维度得分网格 ══════════════════════════════════════
        val dims = data.dimensions
        // isNullOrEmpty smart-casts dims to a non-null list, so the counting and chunking below
        // need no further null checks.
        if (!dims.isNullOrEmpty()) {
            Spacer(Modifier.height(16.dp))
            InkDivider(style = InkDividerStyle.YinYao)
            Spacer(Modifier.height(12.dp))

            // 统计吉凶维度数量
            val jiCount  = dims.count { it.positive == true  && (it.score ?: 0) != 0 }
            // A dimension counts toward 吉 or 凶 only when positive is set and its score is
            // non-zero. Null positive or a zero score counts in neither, so the two tallies may
            // not add up to the list size.
            val xiongCount = dims.count { it.positive == false && (it.score ?: 0) != 0 }

            Row(
                modifier              = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment     = Alignment.CenterVertically
            ) {
                Text(
                    text          = "维度分析",
                    color         = ink.paperAged,
                    fontSize      = 13.sp,
                    fontWeight    = FontWeight.Bold,
                    fontFamily    = inkKaiFamily,
                    letterSpacing = 1.sp
                )
                // 吉凶摘要标签
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    // A tag is shown only for a non-zero tally, so a list with no scored
                    // dimensions shows the heading alone.
                    if (jiCount > 0) {
                        Text("吉 $jiCount",
                            color      = ink.success,
                            fontSize   = 11.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = inkKaiFamily)
                    }
                    if (xiongCount > 0) {
                        Text("凶 $xiongCount",
                            color      = ink.cinnabar,
                            fontSize   = 11.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = inkKaiFamily)
                    }
                }
            }
            // Dimensions are laid out two per row. Five entries make rows of 2, 2 and 1.
            Spacer(Modifier.height(10.dp))

            // 两列网格显示维度
            dims.chunked(2).forEach { row ->
                Row(
                    modifier              = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment     = Alignment.Top
                ) {
                    // Each cell takes weight 1 of its row. When a row holds one cell, the Spacer
                    // with equal weight below keeps it at half width instead of stretching it.
                    row.forEach { dim ->
                        DimensionCell(
                            dim.name ?: "",
                            dim.score ?: 0,
                            dim.description ?: "",
                            Modifier.weight(1f)
                        )
                    }
                    // 如果奇数个，补空
                    if (row.size == 1) Spacer(Modifier.weight(1f))
                }
                Spacer(Modifier.height(8.dp))
            }
        }

        // ── 要点提示 ──────────────────────────────────
        val highlights = data.highlights
        // Highlights are listed in server order, one tinted row each.
        if (!highlights.isNullOrEmpty()) {
            Spacer(Modifier.height(8.dp))
            InkDivider(style = InkDividerStyle.YinYao)
            Spacer(Modifier.height(12.dp))
            Text(
                text          = "要点提示",
                color         = ink.paperAged,
                fontSize      = 13.sp,
                fontWeight    = FontWeight.Bold,
                fontFamily    = inkKaiFamily,
                letterSpacing = 1.sp
            )
            Spacer(Modifier.height(8.dp))
            highlights.forEach { highlight ->
                val isJi    = highlight.positive == true
                // Only positive == true counts as favourable. False and null both take the
                // cinnabar 凶 styling.
                val tagColor= if (isJi) ink.success else ink.cinnabar
                val bgTint  = if (isJi) ink.success.copy(alpha = 0.06f) else ink.cinnabar.copy(alpha = 0.06f)
                // The background is drawn before the padding, so the tint covers the padded area.
                // The 0.06 alpha keeps it faint behind the text.
                Row(
                    modifier          = Modifier
                        .fillMaxWidth()
                        .background(bgTint, RoundedCornerShape(2.dp))
                        .padding(horizontal = 10.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment     = Alignment.Top
                ) {
                    // The tag border is drawn before its inner padding, so the outline surrounds
                    // the padded character.
                    Text(
                        text       = if (isJi) "吉" else "凶",
                        color      = tagColor,
                        fontSize   = 11.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = inkKaiFamily,
                        modifier   = Modifier
                            .border(1.dp, tagColor.copy(alpha = 0.5f), RoundedCornerShape(2.dp))
                            .padding(horizontal = 4.dp, vertical = 1.dp)
                    )
                    Spacer(Modifier.width(8.dp))
                    Text(
                        text       = highlight.description ?: "",
                        color      = ink.paperAged,
                        fontSize   = 13.sp,
                        fontFamily = inkKaiFamily,
                        lineHeight = 18.sp
                    )
                }
                Spacer(Modifier.height(6.dp))
            }
        }

        // ── 综合评语 ──────────────────────────────────
        if (!data.summary.isNullOrBlank()) {
            // isNullOrBlank skips the section for a summary that is missing or only whitespace.
            Spacer(Modifier.height(8.dp))
            InkDivider(style = InkDividerStyle.YinYao)
            Spacer(Modifier.height(12.dp))
            Text(
                text          = "综合评语",
                color         = ink.paperAged,
                fontSize      = 13.sp,
                fontWeight    = FontWeight.Bold,
                fontFamily    = inkKaiFamily,
                letterSpacing = 1.sp
            )
            Spacer(Modifier.height(6.dp))
            // The elvis fallback never applies here because the check above already rules out
            // null.
            Text(
                text       = data.summary ?: "",
                color      = ink.paperNew,
                fontSize   = 13.sp,
                fontFamily = inkKaiFamily,
                lineHeight = 20.sp
            )
        }
    }
}

// Card holding the birth date and birth time pickers of one person and, once computed, their chart.
@Composable
private fun PersonSection(
    title: String,
    titleColor: Color,
    selectedDate: LocalDate,
    selectedTime: LocalTime,
    baziChart: BaziChart?,
    onDateClick: () -> Unit,
    onTimeClick: () -> Unit,
) {
    // The card's content comes from its parameters and the theme only. Date and time clicks are
    // reported through callbacks, and the caller owns the dialogs.
    val colors = InkWashTheme.colors

    // The title colour also tints the underline and both icons, so each person's card carries one
    // accent.
    InkCard(modifier = Modifier.fillMaxWidth(), variant = InkCardVariant.Outlined) {
        Text(text = title, color = titleColor, fontSize = 14.sp, fontWeight = FontWeight.Bold,
            fontFamily = inkKaiFamily, letterSpacing = 2.sp)
        Spacer(modifier = Modifier.height(4.dp))
        BrushStrokeUnderline(width = 60.dp, color = titleColor.copy(alpha = 0.5f))
        Spacer(modifier = Modifier.height(12.dp))

        // The border and background come before clickable and padding, so the whole padded box,
        // not just the text, responds to taps.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .border(1.dp, colors.inkWash.copy(alpha = 0.2f), RoundedCornerShape(2.dp))
                .background(colors.inkDense, RoundedCornerShape(2.dp))
                .clickable { onDateClick() }
                .padding(14.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween, modifier = Modifier.fillMaxWidth()) {
                Column {
                    Text("出生日期", color = colors.paperWeathered, fontSize = 11.sp, fontFamily = inkKaiFamily)
                    Spacer(modifier = Modifier.height(2.dp))
                    Text(selectedDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")),
                        color = colors.paperNew, fontSize = 16.sp, fontWeight = FontWeight.Bold, fontFamily = inkKaiFamily)
                }
                Icon(painter = painterResource(InkIcons.calendar), contentDescription = "选择日期", tint = titleColor)
            }
        }

        Spacer(modifier = Modifier.height(8.dp))

        // The time row repeats the date row's styling and differs only in its text and callback.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .border(1.dp, colors.inkWash.copy(alpha = 0.2f), RoundedCornerShape(2.dp))
                .background(colors.inkDense, RoundedCornerShape(2.dp))
                .clickable { onTimeClick() }
                .padding(14.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween, modifier = Modifier.fillMaxWidth()) {
                Column {
                    Text("出生时辰", color = colors.paperWeathered, fontSize = 11.sp, fontFamily = inkKaiFamily)
                    Spacer(modifier = Modifier.height(2.dp))
                    // Only the hour is passed to formatChineseHour, so two times in the same hour
                    // look the same here.
                    Text(ShiChenUtils.formatChineseHour(selectedTime.hour), color = colors.paperNew, fontSize = 16.sp,
                        fontWeight = FontWeight.Bold, fontFamily = inkKaiFamily)
                }
                Icon(painter = painterResource(InkIcons.clock), contentDescription = "选择时辰", tint = titleColor)
            }
        }

        Spacer(modifier = Modifier.height(8.dp))
        // This hint is static text shown whether or not a chart has been computed.
        Text("点击上方选择出生日期和时辰", color = colors.paperWeathered, fontSize = 11.sp,
            fontFamily = inkKaiFamily, modifier = Modifier.fillMaxWidth().padding(8.dp), textAlign = TextAlign.Center)

        Spacer(modifier = Modifier.height(12.dp))
        // The mini chart appears only when the local calculation succeeded. The spacer above is
        // composed even when it is absent.
        baziChart?.let { BaziMiniDisplay(it, titleColor) }
    }
}

/**
 * Shows one person's server-side chart summary: a label, four pillar cells with the day pillar
 * emphasised, then the day master and year NaYin lines when the server sent them.
 */
@Composable
private fun PersonPillarColumn(
    label: String, yearPillar: String?, monthPillar: String?,
    dayPillar: String?, hourPillar: String?, dayMasterElement: String?,
    yearNaYin: String?, accentColor: Color
) {
    val colors = InkWashTheme.colors
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        // Person label
        Text(label, color = accentColor, fontSize = 13.sp,
            fontWeight = FontWeight.Bold, fontFamily = inkKaiFamily, letterSpacing = 1.sp)
        Spacer(Modifier.height(6.dp))

        // Four pillars
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Each pillar string goes to PillarLabel, which splits it into top and bottom
            // characters only when it is exactly two characters long.
            PillarLabel("年", yearPillar, accentColor, highlighted = false)
            PillarLabel("月", monthPillar, accentColor, highlighted = false)
            // Only the day pillar is highlighted, which gives it the accent label and the dot
            // underneath.
            PillarLabel("日", dayPillar, accentColor, highlighted = true)
            PillarLabel("时", hourPillar, accentColor, highlighted = false)
        }
        Spacer(Modifier.height(4.dp))

        // Day master + NaYin
        if (dayMasterElement != null) {
            // Each optional line is left out entirely when its value is null, rather than showing
            // an empty placeholder.
            Text("日主: $dayMasterElement", color = colors.paperWeathered,
                fontSize = 11.sp, fontFamily = inkKaiFamily)
        }
        if (yearNaYin != null) {
            Text("纳音: $yearNaYin", color = colors.paperWeathered,
                fontSize = 11.sp, fontFamily = inkKaiFamily)
        }
    }
}

/**
 * Renders one pillar: a label, then the pillar value, then an optional dot when highlighted.
 */
@Composable
private fun PillarLabel(label: String, pillar: String?, accentColor: Color, highlighted: Boolean) {
    val colors = InkWashTheme.colors
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        // Highlighted labels take the person's accent colour and bold weight; the others stay
        // muted.
        Text(
            label,
            color = if (highlighted) accentColor else colors.paperWeathered,
            fontSize = 11.sp,
            fontWeight = if (highlighted) FontWeight.Bold else FontWeight.Normal,
            fontFamily = inkKaiFamily
        )
        // A two-character value such as "甲子" is split into "甲" on top and "子" below. Both indexes
        // are valid because the length is checked first.
        if (pillar != null && pillar.length == 2) {
            // Gan (heavenly stem) top
            Text(
                text = pillar[0].toString(),
                color = colors.paperNew,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = inkKaiFamily
            )
            // Zhi (earthly branch) bottom
            Text(
                text = pillar[1].toString(),
                color = colors.paperAged,
                fontSize = 13.sp,
                fontFamily = inkKaiFamily
            )
        } else {
            // Any other value, including an empty or longer string, is shown as one line. A null
            // pillar shows "-".
            Text(
                pillar ?: "-",
                color = colors.paperAged,
                fontSize = 13.sp,
                fontFamily = inkKaiFamily
            )
        }
        // The 3 dp accent dot under the highlighted pillar is the only shape in the column.
        if (highlighted) {
            Spacer(Modifier.height(2.dp))
            Box(Modifier.size(3.dp).background(accentColor, CircleShape))
        }
    }
}

// ═══════════════════════════════════════════════════════════════════════════════
// 和谐维度细胞
// ═══════════════════════════════════════════════════════════════════════════════
@Composable
private fun DimensionCell(
    name: String,
    score: Int,
    description: String,
    modifier: Modifier = Modifier
) {
    // One colour per score sign drives both the left bar and the score text.
    val colors = InkWashTheme.colors
    // Positive scores are success, negative cinnabar, and zero, including a score missing from the
    // server, is muted.
    val statusColor = when {
        score > 0 -> colors.success
        score < 0 -> colors.cinnabar
        else -> colors.paperWeathered
    }
    // Only positive scores get an explicit plus: 3 becomes "+3", -2 stays "-2", 0 stays "0".
    val scoreText = if (score > 0) "+$score" else "$score"

    // IntrinsicSize.Min sizes the row to its tallest child, so the bar's fillMaxHeight matches the
    // text column instead of collapsing to zero.
    Row(modifier = modifier.height(IntrinsicSize.Min)) {
        // 左侧竖线
        Box(
            modifier = Modifier
                .width(2.5.dp)
                .fillMaxHeight()
                .background(statusColor.copy(alpha = 0.7f), RoundedCornerShape(1.dp))
        )
        // 右侧内容
        Column(
            modifier = Modifier
                .weight(1f)
                .background(
                    colors.inkDense,
                    RoundedCornerShape(topEnd = 2.dp, bottomEnd = 2.dp)
                )
                .padding(horizontal = 8.dp, vertical = 7.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // 维度名称 + 分数
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The name and the score share one row, pushed to opposite ends by SpaceBetween.
                Text(
                    text = name,
                    color = colors.paperNew,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = inkKaiFamily
                )
                Text(
                    text = scoreText,
                    color = statusColor,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = inkKaiFamily
                )
            }
            Spacer(modifier = Modifier.height(3.dp))
            // 描述（最多三行）
            Text(
                text = description,
                color = colors.paperAged,
                fontSize = 11.sp,
                fontFamily = inkKaiFamily,
                lineHeight = 14.sp,
                maxLines = 3
            )
        }
    }
}

/**
 * 合婚页面
 */

/**
 * 时辰选择对话框
 */
@Composable
private fun HehunTimePickerDialog(
    time: LocalTime,
    onTimeSelected: (LocalTime) -> Unit,
    onDismiss: () -> Unit
) {
    // The twelve entries map a list index, 0 to 11, to a display label; the index drives both
    // highlighting and the hour stored on click.
    val colors = InkWashTheme.colors
    val dimensions = InkWashTheme.dimensions

    // 时辰选项（12个时辰）
    val shichenList = listOf(
        0 to "子时 (23-1点)",
        1 to "丑时 (1-3点)",
        2 to "寅时 (3-5点)",
        3 to "卯时 (5-7点)",
        4 to "辰时 (7-9点)",
        5 to "巳时 (9-11点)",
        6 to "午时 (11-13点)",
        7 to "未时 (13-15点)",
        8 to "申时 (15-17点)",
        9 to "酉时 (17-19点)",
        10 to "戌时 (19-21点)",
        11 to "亥时 (21-23点)"
    )

    // 将LocalTime转换为时辰索引（用于初始滚动定位）
    val initialShichenIndex = ShiChenUtils.getShiChenIndex(time.hour)
    // The selection is kept as a plain hour, 0 to 23, seeded from the incoming time. Clicking an
    // entry replaces it with that entry's representative hour.
    var selectedHour by remember { mutableIntStateOf(time.hour) }

    // 添加可滚动状态
    val scrollState = rememberScrollState()
    // Density converts the dp scroll offset below into the pixels that scrollTo expects.
    val density = LocalDensity.current

    // The effect is keyed on Unit, so it runs once each time the dialog enters composition, not
    // when the selection changes.
    LaunchedEffect(Unit) {
        // 根据选中的时辰索引计算滚动位置（每个时辰高度约44dp，留出80dp偏移）
        val itemHeight = 44 * 1 // 每个时辰的高度（dp）
        // The starting index comes from ShiChenUtils for the incoming hour, not from selectedHour,
        // so later clicks do not trigger scrolling.
        val targetIndex = initialShichenIndex
        // The offset is the index times 44 dp minus 80 dp, floored at 0. An index of 6 gives
        // 6*44-80 = 184 dp, while indexes 0 and 1 give 0.
        val scrollPosition = Math.max(0, targetIndex * itemHeight - 80)

        // This scroll happens after the first composition, once the column exists; the value is
        // rounded to whole pixels.
        scrollState.scrollTo(with(density) { scrollPosition.dp.roundToPx() })
    }

    // Confirming reports the selection as a whole hour with zero minutes. Dismissing, by the
    // cancel button or outside tap, reports nothing and leaves the caller's time unchanged.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = {
                    // 以选中的小时构造时间
                    val hour = selectedHour
                    onTimeSelected(LocalTime.of(hour, 0))
                }
            ) {
                with(HehunTimePickerConfirmLabel(colors)) { invoke() }
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                with(HehunTimePickerCancelLabel(colors)) { invoke() }
            }
        },
        title = {
            Text(
                "选择时辰",
                modifier = Modifier.fillMaxWidth(),
                color = colors.paperNew,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.titleLarge.copy(
                    fontFamily = inkKaiFamily
                )
            )
        },
        text = {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // 时辰选择器
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(200.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    // The list scrolls inside a fixed 200 dp box, and the LaunchedEffect above
                    // moves this column's shared scrollState.
                    Column(
                        modifier = Modifier
                            .verticalScroll(scrollState),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Every hour 0 to 23 selects exactly one entry. Index 0 owns hours 23 and
                        // 0, and each other index i owns hours 2i-1 and 2i.
                        shichenList.forEach { (index, name) ->
                            val isSelected = when {
                                // 子时特殊处理（23-1点，跨夜）
                                index == 0 -> selectedHour == 23 || selectedHour == 0
                                // 其他时辰：起始小时或中间小时视为选中
                                else -> {
                                    // For 卯时, index 3, the start value is 6, so hours 5 and 6
                                    // match and hour 7 falls to 辰时.
                                    val shichenStartHour = index * 2
                                    // The range covers two hours inclusive, e.g. (6-1)..6 is 5..6,
                                    // so an incoming 05:30 or 06:10 both highlight 卯时.
                                    selectedHour in (shichenStartHour - 1)..shichenStartHour
                                }
                            }

                            // Clip comes before background and clickable so both the tint and the
                            // ripple follow the rounded shape.
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clip(RoundedCornerShape(dimensions.buttonCornerRadius))
                                    .background(
                                        if (isSelected) {
                                            colors.success.copy(alpha = 0.15f)
                                        } else {
                                            Color.Transparent
                                        }
                                    )
                                    .clickable {
                                        // 根据时辰索引更新小时值（取中间值）
                                        selectedHour = when (index) {
                                            // Index 0 stores hour 0; every other index stores 2i,
                                            // e.g. 寅时 stores 4. That value falls inside the
                                            // entry's own range, so the tapped row is always
                                            // highlighted.
                                            0 -> 0  // 子时选择0点作为代表
                                            else -> index * 2  // 其他时辰取中间值（如卯时5-7点，选6点）
                                        }
                                    }
                                    .padding(horizontal = 16.dp, vertical = 12.dp),
                                contentAlignment = Alignment.TopStart
                            ) {
                                Text(
                                    text = name,
                                    color = if (isSelected) colors.success else colors.paperNew,
                                    fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                                    style = MaterialTheme.typography.bodyMedium.copy(
                                        fontFamily = inkKaiFamily
                                    )
                                )
                            }
                        }
                    }
                }
            }
        },
        containerColor = colors.inkMedium
    )
}

/**
 * Compact chart for one person, built from the locally computed chart rather than server data,
 * with the day pillar highlighted in the person's colour.
 */
@Composable
private fun BaziMiniDisplay(
    chart: BaziChart,
    baseColor: Color
) {
    // Each pillar passes its stem and branch objects separately, so MiniPillarItem can colour them
    // by their own elements.
    InkCard(modifier = Modifier.fillMaxWidth(), variant = InkCardVariant.Outlined) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
            MiniPillarItem("年", chart.yearPillar.stem, chart.yearPillar.branch, false, baseColor)
            MiniPillarItem("月", chart.monthPillar.stem, chart.monthPillar.branch, false, baseColor)
            MiniPillarItem("日", chart.dayPillar.stem, chart.dayPillar.branch, true, baseColor)
            MiniPillarItem("时", chart.hourPillar.stem, chart.hourPillar.branch, false, baseColor)
        }
    }
}

/**
 * Draws one pillar as a label, a stem and a branch, each character coloured by its element, plus
 * an accent dot when highlighted.
 */
@Composable
private fun MiniPillarItem(
    label: String,
    stem: Stem,
    branch: Branch,
    highlighted: Boolean,
    accentColor: Color = InkWashTheme.colors.cinnabar
) {
    val colors = InkWashTheme.colors
    // The when has no else branch, so these five cases must cover every Element value; a new value
    // there would stop this from compiling.
    val stemColor = when (stem.element) {
        Element.WOOD -> colors.elementWood
        Element.FIRE -> colors.elementFire
        Element.EARTH -> colors.elementEarth
        Element.METAL -> colors.elementMetal
        Element.WATER -> colors.elementWater
    }
    // The branch gets its own element colour, independent of the stem above it.
    val branchColor = when (branch.element) {
        Element.WOOD -> colors.elementWood
        Element.FIRE -> colors.elementFire
        Element.EARTH -> colors.elementEarth
        Element.METAL -> colors.elementMetal
        Element.WATER -> colors.elementWater
    }

    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(
            text = label,
            color = if (highlighted) accentColor else colors.paperWeathered,
            fontSize = 11.sp,
            fontWeight = if (highlighted) FontWeight.Bold else FontWeight.Normal,
            fontFamily = inkKaiFamily,
            letterSpacing = 1.sp
        )

        Spacer(modifier = Modifier.height(4.dp))

        // The stem uses a slightly larger font than the branch (18 sp against 16 sp), so the two
        // characters read as top and bottom of the pillar.
        Text(
            text = stem.type.chinese,
            color = stemColor,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = inkKaiFamily
        )

        Spacer(modifier = Modifier.height(2.dp))

        Text(
            text = branch.type.chinese,
            color = branchColor,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = inkKaiFamily
        )

        // Small dot marking the highlighted pillar
        if (highlighted) {
            // The 4 dp dot in the accent colour marks the highlighted pillar, matching the bold
            // accent label above.
            Spacer(modifier = Modifier.height(3.dp))
            Box(
                modifier = Modifier
                    .size(4.dp)
                    .background(accentColor, CircleShape)
            )
        }
    }
}
