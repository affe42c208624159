/*
 * Builds the bazi screen's dialogs and their small parts: the ganzhi reverse-lookup dialog, the
 * cloud history list with delete confirmation, and the birth-time picker with hour and minute
 * steppers and quick shichen picks. Each dialog keeps its inputs in remembered MutableState values
 * created when it enters composition, so closing and reopening starts from empty or initial
 * values. The reverse-lookup dialog passes every state as MutableState to
 * BaziReverseLookupContent, and reverseLookupClick bundles the same states into a
 * BaziReverseLookupClick and invokes it at once. The history dialog loads on Dispatchers.IO when
 * it opens, and both its load and its delete write their outcome back into the dialog's own state.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.evvorio.app.data.SemanticAnalysisApi
import com.evvorio.app.domain.model.BaziHistoryRecord
import com.evvorio.app.domain.model.BaziReverseLookupData
import com.evvorio.app.domain.model.BaziReverseLookupMatch
import com.evvorio.app.domain.model.enums.BranchType
import com.evvorio.app.domain.model.enums.StemType
import com.evvorio.app.presentation.ui.theme.InkWashColors
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import java.time.LocalDate
import java.time.LocalTime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** 真太阳时面板的一行：标签与值。 */
@Composable
internal fun TrueSolarInfoRow(label: String, value: String) {
    val colors = InkWashTheme.colors
    Row(Modifier.fillMaxWidth().padding(vertical = 3.dp)) {
        // The fixed 72 dp label column lines up the values of stacked rows under each other.
        Text(label, style = MaterialTheme.typography.labelMedium, color = colors.paperWeathered, modifier = Modifier.width(72.dp))
        Text(value, style = MaterialTheme.typography.bodyMedium, color = colors.paperNew)
    }
}

/** 时辰的代表时刻：该时辰的中点整点，子时取 00:00（日柱不变）。 */
internal fun BranchType.shichenRepresentativeTime(): LocalTime = LocalTime.of(ordinal * 2, 0)

/** 反查结果一条：其日期与所选时支的代表时刻。 */
internal fun chartCalendarParse(match: BaziReverseLookupMatch, hourBranch: BranchType): Pair<LocalDate, LocalTime> =
    LocalDate.parse(match.date ?: match.startDateTime.orEmpty().take(10)) to hourBranch.shichenRepresentativeTime()

/** 「反查出生时间」按钮：四柱齐全且未在反查时发起反查。 */
internal fun reverseLookupClick(
    allSelected: Boolean,
    scope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    errorMsg: MutableState<String?>,
    resultData: MutableState<BaziReverseLookupData?>,
    yearStem: MutableState<StemType?>,
    yearBranch: MutableState<BranchType?>,
    monthStem: MutableState<StemType?>,
    monthBranch: MutableState<BranchType?>,
    dayStem: MutableState<StemType?>,
    dayBranch: MutableState<BranchType?>,
    hourStem: MutableState<StemType?>,
    hourBranch: MutableState<BranchType?>,
    fromYearText: MutableState<String>,
    toYearText: MutableState<String>,
    context: Context,
) = BaziReverseLookupClick(
    allSelected, scope, isLoading, errorMsg, resultData, yearStem, yearBranch, monthStem, monthBranch,
    dayStem, dayBranch, hourStem, hourBranch, fromYearText, toYearText, context,
)()

/**
 * 一柱的干支选择：天干、地支各一个下拉；与已选一方阴阳不合的选项不可选（干支须同阴阳才成柱）。
 */
@Composable
internal fun ReversePillarSelector(
    label: String,
    selectedStem: StemType?,
    selectedBranch: BranchType?,
    onStemSelected: (StemType) -> Unit,
    onBranchSelected: (BranchType) -> Unit,
) {
    val colors = InkWashTheme.colors
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(label, style = MaterialTheme.typography.labelMedium, color = colors.paperAged, modifier = Modifier.width(40.dp))
        // Options, isEnabled and onSelect all index StemType.entries, so the i-th menu row and
        // StemType.entries[i] always agree. A stem is selectable when no branch is chosen yet or
        // when it shares the chosen branch's yinyang; e.g. with a yang branch chosen, every yin
        // stem is greyed out.
        GanzhiDropdown(
            description = "${label}天干",
            options = StemType.entries.map { it.chinese },
            selectedText = selectedStem?.chinese.orEmpty(),
            isEnabled = { i -> selectedBranch == null || StemType.entries[i].yinyang == selectedBranch.yinyang },
            onSelect = { i -> onStemSelected(StemType.entries[i]) },
            colors = colors,
            modifier = Modifier.weight(1f),
        )
        // The same rule runs the other way for branches, so whichever of stem or branch is chosen
        // first limits the other to its own polarity.
        GanzhiDropdown(
            description = "${label}地支",
            options = BranchType.entries.map { it.chinese },
            selectedText = selectedBranch?.chinese.orEmpty(),
            isEnabled = { i -> selectedStem == null || BranchType.entries[i].yinyang == selectedStem.yinyang },
            onSelect = { i -> onBranchSelected(BranchType.entries[i]) },
            colors = colors,
            modifier = Modifier.weight(1f),
        )
    }
}

/**
 * A bordered field that opens a menu of options; it keeps only its own open flag and reports a
 * choice by index, leaving the mapping back to a stem or branch to the caller.
 */
@Composable
private fun GanzhiDropdown(
    description: String,
    options: List<String>,
    selectedText: String,
    isEnabled: (Int) -> Boolean,
    onSelect: (Int) -> Unit,
    colors: InkWashColors,
    modifier: Modifier,
) {
    // Remembered without a key, so each dropdown's open flag lives only as long as the dropdown
    // stays in composition.
    val expanded = remember { mutableStateOf(false) }
    Box(modifier) {
        // An empty selection shows the 请选择 placeholder in the ghost color; the semantics
        // description is the caller's text, e.g. 年柱天干 when the pillar label is 年柱.
        Text(
            selectedText.ifEmpty { "请选择" },
            color = if (selectedText.isEmpty()) colors.paperGhost else colors.paperNew,
            modifier = Modifier.fillMaxWidth()
                .border(1.dp, colors.inkWash, RoundedCornerShape(2.dp))
                .clickable { expanded.value = true }
                .semantics { contentDescription = description }
                .padding(horizontal = 12.dp, vertical = 8.dp)
        )
        // Tapping outside the menu closes it through onDismissRequest.
        DropdownMenu(expanded = expanded.value, onDismissRequest = { expanded.value = false }) {
            // Disabled rows stay visible but cannot be clicked, and GanzhiOptionLabel receives the
            // same enabled flag to style them.
            options.forEachIndexed { i, text ->
                DropdownMenuItem(
                    // Called directly: passed as the slot itself, the class's composable invoke is not the one the slot calls.
                    text = { GanzhiOptionLabel(text, selectedText, isEnabled(i), colors)() },
                    onClick = GanzhiOptionClick(onSelect, i, expanded),
                    enabled = isEnabled(i),
                )
            }
        }
    }
}

/** 干支反查弹窗：持有八个干支与年份范围的输入，点选一条结果即回填出生日期与时辰。 */
@Composable
internal fun BaziReverseLookupDialog(context: Context, onDismiss: () -> Unit, onPick: (LocalDate, LocalTime) -> Unit) {
    val colors = InkWashTheme.colors
    val scope = rememberCoroutineScope()
    // Eight separate nullable states, one per stem or branch, all null at first; null means not
    // chosen yet.
    val yearStem = remember { mutableStateOf<StemType?>(null) }
    val yearBranch = remember { mutableStateOf<BranchType?>(null) }
    val monthStem = remember { mutableStateOf<StemType?>(null) }
    val monthBranch = remember { mutableStateOf<BranchType?>(null) }
    val dayStem = remember { mutableStateOf<StemType?>(null) }
    val dayBranch = remember { mutableStateOf<BranchType?>(null) }
    val hourStem = remember { mutableStateOf<StemType?>(null) }
    val hourBranch = remember { mutableStateOf<BranchType?>(null) }
    // The year range is kept as raw text and handed on as text, not parsed here.
    val fromYearText = remember { mutableStateOf("") }
    val toYearText = remember { mutableStateOf("") }
    // Loading, error and result states are created here so both the content and the click handler
    // work on the same instances.
    val isLoading = remember { mutableStateOf(false) }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    val resultData = remember { mutableStateOf<BaziReverseLookupData?>(null) }
    // Recomputed on every recomposition from the eight states, so it turns true as soon as the
    // last stem or branch is chosen and false again if any goes back to null.
    val allSelected = listOf(yearStem, yearBranch, monthStem, monthBranch, dayStem, dayBranch, hourStem, hourBranch)
        .all { it.value != null }
    // usePlatformDefaultWidth = false lets the Surface stretch to the window width less its 16 dp
    // padding instead of the platform's narrower default dialog width.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(Modifier.fillMaxWidth().padding(16.dp), shape = RoundedCornerShape(4.dp), color = colors.inkMedium) {
            // onPick is passed through unchanged; the content decides when a result row calls it.
            BaziReverseLookupContent(
                colors = colors,
                yearStem = yearStem, yearBranch = yearBranch,
                monthStem = monthStem, monthBranch = monthBranch,
                dayStem = dayStem, dayBranch = dayBranch,
                hourStem = hourStem, hourBranch = hourBranch,
                allSelected = allSelected,
                onDismiss = onDismiss,
                fromYearText = fromYearText,
                toYearText = toYearText,
                isLoading = isLoading,
                scope = scope,
                errorMsg = errorMsg,
                resultData = resultData,
                context = context,
                onPick = onPick,
            )
        }
    }
}

/** 云端排盘记录一行：四柱、性别与出生时间地点，右侧删除。 */
@Composable
internal fun BaziHistoryRecordItem(record: BaziHistoryRecord, onClick: () -> Unit, onDeleteRequest: () -> Unit) {
    val colors = InkWashTheme.colors
    // The row and the delete IconButton are separate click targets: the button consumes its own
    // tap, so asking to delete does not also open the record. The outer vertical padding sits
    // outside the tinted background, leaving a gap between rows.
    Row(
        Modifier.fillMaxWidth()
            .padding(vertical = 4.dp)
            .background(colors.inkLight.copy(alpha = 0.3f), RoundedCornerShape(4.dp))
            .clickable(onClick = onClick)
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(Modifier.weight(1f)) {
            Text(record.getFourPillars(), color = colors.paperNew, fontWeight = FontWeight.Bold)
            // listOfNotNull drops missing parts before joining, so no stray separators appear: an
            // empty gender, a null date or time and a null or blank location are all left out. A
            // time such as 08:30:00 is cut to 08:30.
            Text(
                listOfNotNull(
                    record.getGenderChinese().ifEmpty { null },
                    record.birthDate,
                    record.birthTime?.take(5),
                    record.birthLocation?.takeIf { it.isNotBlank() },
                ).joinToString(" · "),
                style = MaterialTheme.typography.labelSmall,
                color = colors.paperWeathered
            )
        }
        IconButton(onClick = onDeleteRequest) { BaziHistoryRecordDeleteIcon(colors) }
    }
}

/**
 * 云端排盘记录：打开即加载，失败可重试；点一条回填并排盘，删除先确认。
 */
@Composable
internal fun BaziHistoryDialog(context: Context, onDismiss: () -> Unit, onRecordClick: (BaziHistoryRecord) -> Unit) {
    val colors = InkWashTheme.colors
    val scope = rememberCoroutineScope()
    // Starts true so the first frame already shows the loading text.
    val isLoading = remember { mutableStateOf(true) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val records = remember { mutableStateOf<List<BaziHistoryRecord>>(emptyList()) }
    // Non-null while the delete confirmation is open; it holds the record to delete.
    val pendingDelete = remember { mutableStateOf<BaziHistoryRecord?>(null) }
    // Keyed on Unit, so the load runs once each time the dialog enters composition and is
    // cancelled if it leaves.
    LaunchedEffect(Unit) {
        withContext(Dispatchers.IO) { loadBaziHistory(context, isLoading, errorMessage, records) }
    }
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(Modifier.fillMaxWidth().padding(16.dp), shape = RoundedCornerShape(4.dp), color = colors.inkMedium) {
            Column(Modifier.padding(16.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("云端排盘记录", color = colors.cinnabar, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                    IconButton(onClick = onDismiss) { BaziHistoryCloseIcon(colors) }
                }
                val error = errorMessage.value
                // Branch order sets precedence: while loading nothing else shows, an error hides
                // the list even when records are loaded, as after a failed delete, and only an
                // error-free, non-empty result shows the list.
                when {
                    isLoading.value -> Text("加载中…", color = colors.paperWeathered, modifier = Modifier.padding(vertical = 24.dp))
                    error != null -> Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(error, color = colors.cinnabar, style = MaterialTheme.typography.bodySmall, modifier = Modifier.weight(1f))
                        // Retry runs on the remembered scope rather than in a LaunchedEffect,
                        // repeating the load with the same three states.
                        TextButton(onClick = { launchBaziHistoryRetry(scope, context, isLoading, errorMessage, records) }) {
                            BaziHistoryRetryLabel(colors)
                        }
                    }
                    // An empty, error-free result shows the 暂无云端记录 line; otherwise the list below
                    // is capped at 420 dp high and scrolls.
                    records.value.isEmpty() -> Text("暂无云端记录", color = colors.paperWeathered, modifier = Modifier.padding(vertical = 24.dp))
                    else -> LazyColumn(
                        Modifier.fillMaxWidth().heightIn(max = 420.dp),
                        content = BaziHistoryDialogListContent(records, onRecordClick) { pendingDelete.value = it }
                    )
                }
            }
        }
    }
    // The confirmation is composed after the Dialog as its own window over it, and only while
    // pendingDelete holds a record.
    pendingDelete.value?.let { record ->
        AlertDialog(
            onDismissRequest = { pendingDelete.value = null },
            title = { Text("删除记录", color = colors.paperNew) },
            text = { Text("删除「${record.getFourPillars()}」？", color = colors.paperAged) },
            confirmButton = {
                TextButton(onClick = {
                    pendingDelete.value = null
                    scope.launch {
                        // pendingDelete was cleared before launching, so the confirmation is
                        // already closed while this runs. On success the record is removed from
                        // the local list by id without reloading; on failure the message goes to
                        // errorMessage, which by the when above replaces the list with the error
                        // row and its retry button.
                        val deleted = withContext(Dispatchers.IO) { SemanticAnalysisApi.callBaziDelete(recordIdOrZero(record), context) }
                        if (deleted) records.value = records.value.filter { it.id != record.id }
                        else errorMessage.value = "删除失败，请稍后重试"
                    }
                }) { ConfirmLabel(colors) }
            },
            dismissButton = { TextButton(onClick = { pendingDelete.value = null }) { CancelLabel(colors) } },
            containerColor = colors.inkMedium
        )
    }
}

/** 十三个时辰快选：子时分早晚两段。 */
internal val SHICHEN_QUICK_PICKS = listOf(
    ShichenQuickPick("晚子", "23:00–24:00", 23, 0, LateZiHourFilter),
    ShichenQuickPick("早子", "00:00–01:00", 0, 0, EarlyZiHourFilter),
    ShichenQuickPick("丑", "01:00–03:00", 2, 0, ChouHourFilter),
    ShichenQuickPick("寅", "03:00–05:00", 4, 0, YinHourFilter),
    ShichenQuickPick("卯", "05:00–07:00", 6, 0, MaoHourFilter),
    ShichenQuickPick("辰", "07:00–09:00", 8, 0, ChenHourFilter),
    ShichenQuickPick("巳", "09:00–11:00", 10, 0, SiHourFilter),
    ShichenQuickPick("午", "11:00–13:00", 12, 0, WuHourFilter),
    ShichenQuickPick("未", "13:00–15:00", 14, 0, WeiHourFilter),
    ShichenQuickPick("申", "15:00–17:00", 16, 0, ShenHourFilter),
    ShichenQuickPick("酉", "17:00–19:00", 18, 0, YouHourFilter),
    ShichenQuickPick("戌", "19:00–21:00", 20, 0, XuHourFilter),
    ShichenQuickPick("亥", "21:00–23:00", 22, 0, HaiHourFilter),
)

/** 出生时间选择：时、分步进（±1 时，±1/5 分）与十三时辰快选。 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun BaziTimePickerDialog(initialTime: LocalTime, onConfirm: (LocalTime) -> Unit, onDismiss: () -> Unit) {
    val colors = InkWashTheme.colors
    // Seeded once from initialTime; remember has no key, so a later change of initialTime while
    // the dialog stays open does not reset the shown time.
    val hour = remember { mutableIntStateOf(initialTime.hour) }
    val minute = remember { mutableIntStateOf(initialTime.minute) }
    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = colors.inkMedium,
        title = { Text("选择出生时间", color = colors.cinnabar) },
        text = {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // Each field always shows two digits, e.g. hour 7 and minute 5 read 07:05.
                Text(
                    "%02d:%02d".format(hour.intValue, minute.intValue),
                    fontSize = 32.sp,
                    color = colors.paperNew,
                    fontWeight = FontWeight.Bold
                )
                Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    // The buttons only pass the state; the step rules, including what happens past
                    // the ends of the range, belong to these helpers.
                    StepButton("-1时") { decrementHour(hour) }
                    StepButton("+1时") { incrementHour(hour) }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    StepButton("-5分") { decrementFiveMinutes(minute) }
                    StepButton("-1分") { decrementMinute(minute) }
                    StepButton("+1分") { incrementMinute(minute) }
                    StepButton("+5分") { incrementFiveMinutes(minute) }
                }
                Spacer(Modifier.height(8.dp))
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // A pick is highlighted when its range contains the current hour, so the
                    // highlight follows the steppers as well as taps on the picks;
                    // ShichenPickClick receives both hour and minute to set them.
                    SHICHEN_QUICK_PICKS.forEach { pick ->
                        val current = pick.containsHour(hour.intValue)
                        Column(
                            Modifier
                                .border(1.dp, if (current) colors.cinnabar else colors.inkWash, RoundedCornerShape(2.dp))
                                .clickable(onClick = ShichenPickClick(pick, hour, minute))
                                .padding(horizontal = 8.dp, vertical = 4.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Text("${pick.label}时", color = if (current) colors.cinnabar else colors.paperNew, style = MaterialTheme.typography.labelMedium)
                            Text(pick.range, color = colors.paperWeathered, fontSize = 9.sp)
                        }
                    }
                }
            }
        },
        confirmButton = { TextButton(onClick = { confirmTime(onConfirm, hour, minute) }) { ConfirmLabel(colors) } },
        dismissButton = { TextButton(onClick = onDismiss) { CancelLabel(colors) } }
    )
}

/**
 * A bronze TextButton; all six steppers use it, so their labels share one color.
 */
@Composable
private fun StepButton(label: String, onClick: () -> Unit) {
    TextButton(onClick = onClick) { Text(label, color = InkWashTheme.colors.bronze) }
}
