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

/**
 * This is the marriage-compatibility screen. It takes birth date and time for two people and shows
 * each person's bazi, computed locally as inputs change. It then requests the compatibility
 * analysis and can save a summary to history.
 */
@Composable
fun HehunScreen(
    onNavigateBack: () -> Unit = {}
) {
    val context = LocalContext.current
    val colors = InkWashTheme.colors
    val dimensions = InkWashTheme.dimensions

    // A single calculator instance is kept across recompositions.
    val calculator = remember { BaziCalculator() }
    val coroutineScope = rememberCoroutineScope()

    // Person 1 (男)
    val person1DateState = remember { mutableStateOf(LocalDate.now()) }
    // The holder is kept next to the delegated var so the state object itself, not the current
    // value, can be handed to fetchHehun.
    var person1Date by person1DateState
    // Birth time defaults to 12:00 until a time is picked, and the date defaults to today.
    val person1TimeState = remember { mutableStateOf(LocalTime.of(12, 0)) }
    var person1Time by person1TimeState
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
        // A date or time the calculator rejects gives null here instead of crashing the screen.
        // The value is recomputed only when that person's date or time changes.
        runCatching { calculator.calculate(person1Date, person1Time) }.getOrNull()
    }
    // This is the same null-on-failure rule as for the first person, keyed only to the second
    // person's inputs.
    val bazi2 = remember(person2Date, person2Time) {
        runCatching { calculator.calculate(person2Date, person2Time) }.getOrNull()
    }

    // Hehun result
    val hehunResultState = remember { mutableStateOf<HehunData?>(null) }
    // This is a read-only view; writes go through hehunResultState inside fetchHehun.
    val hehunResult by hehunResultState
    val isFetchingHehunState = remember { mutableStateOf(false) }
    val isFetchingHehun by isFetchingHehunState
    val hehunErrorState = remember { mutableStateOf<String?>(null) }
    val hehunError by hehunErrorState

    // The shared client is captured once so the same instance is passed on every fetch.
    val client = remember { NetworkClient.client }
    val gson = remember { Gson() }
    val snackbarHostState = remember { SnackbarHostState() }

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
                IconButton(onClick = onNavigateBack, modifier = Modifier.size(48.dp)) {
                    Icon(
                        painter = painterResource(InkIcons.arrowBack),
                        contentDescription = "返回",
                        modifier = Modifier.size(20.dp),
                        tint = colors.paperNew
                    )
                }
                Spacer(Modifier.width(4.dp))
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
                label = "男方",
                labelColor = colors.cinnabar,
                date = person1Date,
                time = person1Time,
                bazi = bazi1,
                onPickDate = { showPerson1DatePicker = true },
                onPickTime = { showPerson1TimePicker = true }
            )

            Spacer(Modifier.height(16.dp))

            // ── Person 2 ─────────────────────────────────────────────
            PersonSection(
                label = "女方",
                labelColor = colors.success,
                date = person2Date,
                time = person2Time,
                bazi = bazi2,
                onPickDate = { showPerson2DatePicker = true },
                onPickTime = { showPerson2TimePicker = true }
            )

            Spacer(Modifier.height(24.dp))

            // ── Analyze button ───────────────────────────────────────
            InkButton(
                text = if (isFetchingHehun) "分析中…" else "开始合婚分析",
                onClick = {
                    if (!isFetchingHehun) {
                        // The button stays enabled, so this isFetchingHehun check is what stops a
                        // second request from starting while one is in flight.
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
                // The error card is hidden while a request runs, so it never shows together with
                // the loading card. That also means the retry button below can only be pressed
                // when no fetch is active.
                InkCard(
                    modifier = Modifier.fillMaxWidth(),
                    variant = InkCardVariant.Outlined
                ) {
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            text = hehunError ?: "",
                            style = MaterialTheme.typography.bodySmall.copy(
                                fontFamily = inkKaiFamily
                            ),
                            color = colors.cinnabar
                        )
                        Spacer(Modifier.height(8.dp))
                        InkButtonSecondary(
                            text = "重试",
                            onClick = {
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
                    // The previous result is hidden during a fetch rather than shown next to the
                    // spinner.
                    HehunResultCard(result = result)

                    Spacer(Modifier.height(24.dp))

                    // ── Save button ──────────────────────────────────
                    var isSaving by remember { mutableStateOf(false) }
                    // isSaving is remembered inside this branch, so it resets whenever the result
                    // leaves the composition, such as during a new fetch.
                    InkButton(
                        text = "保存合婚记录",
                        onClick = {
                            if (!isSaving) {
                                isSaving = true
                                // Only month and day of each birth date go into the label, e.g.
                                // "合婚：03/07 × 11/21". The year is not shown.
                                val label = "合婚：${person1Date.format(java.time.format.DateTimeFormatter.ofPattern("MM/dd"))} × ${person2Date.format(java.time.format.DateTimeFormatter.ofPattern("MM/dd"))}"
                                // If the server gave no summary, one is built from level and
                                // score, e.g. level "X" with score 85 gives "X (85分)". With both
                                // missing it becomes " (0分)".
                                val summary = result.summary
                                    ?: "${result.level ?: ""} (${result.score ?: 0}分)"
                                // readingDate and readingTime record when the record was saved,
                                // not either person's birth date or time.
                                val saved = HistoryManager.saveRecord(
                                    context = context,
                                    type = ReadingType.HEHUN,
                                    label = label,
                                    summary = summary,
                                    readingDate = LocalDate.now(),
                                    readingTime = LocalTime.now()
                                )
                                isSaving = false
                                // showSnackbar suspends, so it runs in the composition-bound scope
                                // instead of blocking the click handler.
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

        // The snackbar host sits in the outer Box after the scrolling Column. This keeps it drawn
        // over the content at the bottom instead of scrolling away with it.
        SnackbarHost(
            hostState = snackbarHostState,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(16.dp)
        )
    }

    // ── Date Picker: Person 1 ────────────────────────────────────────
    if (showPerson1DatePicker) {
        // Both selecting and dismissing clear the flag. Without that the dialog would stay open on
        // the next recomposition.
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
        // On confirm the new time is stored first. That change re-keys bazi1, and the picker then
        // closes.
        HehunTimePickerDialog(
            initialTime = person1Time,
            onConfirm = {
                person1Time = it
                showPerson1TimePicker = false
            },
            onDismiss = { showPerson1TimePicker = false }
        )
    }

    // ── Time Picker: Person 2 ────────────────────────────────────────
    if (showPerson2TimePicker) {
        HehunTimePickerDialog(
            initialTime = person2Time,
            onConfirm = {
                person2Time = it
                showPerson2TimePicker = false
            },
            onDismiss = { showPerson2TimePicker = false }
        )
    }

}
