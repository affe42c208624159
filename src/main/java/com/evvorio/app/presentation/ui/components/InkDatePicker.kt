/*
 * Shows a modal year, month and day picker whose selection lives in three remembered int states
 * seeded once from selectedDate. On every recomposition the month length and a clamped day are
 * derived from those states and fed to the day grid and the confirm handler. The button handler
 * objects are also rebuilt from the current values. PickerGrid lays out both the month grid and
 * the day grid and reports taps through onPick.
 */
package com.evvorio.app.presentation.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import com.evvorio.app.presentation.ui.theme.inkKaiFamily
import java.time.LocalDate
import java.time.YearMonth

/**
 * Shared cancel label; its RowScope receiver matches the content slot of TextButton, so it is
 * passed as content directly.
 */
private val cancelButtonText: @Composable RowScope.() -> Unit = {
    Text("取消", fontFamily = inkKaiFamily)
}

/**
 * 水墨日期选择弹窗：年（1900 至明年，可十年一跳）、月、日。
 *
 * @param initialDate 打开时选中的日期；[selectedDate] 是它的另一个名字，传其一即可
 * @param onDateSelected 点「确定」时收到所选日期，随后调用 [onDismiss]
 */
@Composable
fun InkDatePickerDialog(
    onDateSelected: (LocalDate) -> Unit,
    onDismiss: () -> Unit,
    title: String = "选择日期",
    initialDate: LocalDate = LocalDate.now(),
    selectedDate: LocalDate = initialDate,
) {
    val colors = InkWashTheme.colors
    // Taken once on first composition, so a dialog left open past New Year hands the old year to
    // the handlers that receive currentYear.
    val currentYear = remember { LocalDate.now().year }
    // remember has no key, so selectedDate is read only on first composition, and later changes to
    // the argument do not move the selection.
    val selectedYear = remember { mutableIntStateOf(selectedDate.year) }
    val selectedMonth = remember { mutableIntStateOf(selectedDate.monthValue) }
    val selectedDay = remember { mutableIntStateOf(selectedDate.dayOfMonth) }
    // YearMonth.of throws DateTimeException for a month outside 1–12, so whatever writes
    // selectedMonth must keep it in range; 2024 with 2 gives 29, 2023 with 2 gives 28.
    val daysInMonth = YearMonth.of(selectedYear.intValue, selectedMonth.intValue).lengthOfMonth()
    // A day picked in a longer month is kept and clamped, so 31 becomes 28 or 29 in February.
    val safeDay = selectedDay.intValue.coerceAtMost(daysInMonth)

    // Back press and outside taps call only onDismiss, so the selection is dropped without
    // onDateSelected.
    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = colors.inkMedium,
        title = { Text(title, color = colors.cinnabar, fontFamily = inkKaiFamily) },
        text = {
            Column {
                Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
                    IconButton(onClick = DecrementYear(selectedYear)::invoke) { PrevYearIcon(colors)() }
                    // The target is computed when the button is composed, so at 2000 it is 1990;
                    // each year change recomposes the row and builds a new SelectYear with the
                    // next target.
                    TextButton(onClick = SelectYear(selectedYear.intValue - 10, currentYear, selectedYear)::invoke) {
                        with(YearLabelText(colors, "前十年")) { invoke() }
                    }
                    Text("${selectedYear.intValue}年", color = colors.paperNew, fontSize = 16.sp, fontFamily = inkKaiFamily)
                    TextButton(onClick = SelectYear(selectedYear.intValue + 10, currentYear, selectedYear)::invoke) {
                        with(YearLabelText(colors, "后十年")) { invoke() }
                    }
                    IconButton(onClick = IncrementYear(currentYear, selectedYear)::invoke) { NextYearIcon(colors)() }
                }
                // Twelve months in 6 columns fill two rows exactly, so no padding spacers are
                // added.
                PickerGrid((1..12).toList(), 6, selectedMonth.intValue, { "${it}月" }) {
                    SelectMonth(it, selectedMonth)()
                }
                Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
                    IconButton(onClick = DecrementMonth(selectedMonth, selectedYear)::invoke) { PrevMonthIcon(colors)() }
                    Text("${selectedMonth.intValue}月", color = colors.paperAged, fontSize = 14.sp, fontFamily = inkKaiFamily)
                    IconButton(onClick = IncrementMonth(currentYear, selectedMonth, selectedYear)::invoke) { NextMonthIcon(colors)() }
                }
                // safeDay marks the highlighted cell while a tap writes the raw holder; since a
                // raw 31 survives, going from February 2024 to March highlights 29 and then 31
                // again. 31 days in 7 columns give rows of 7, 7, 7, 7 and 3 cells.
                PickerGrid((1..daysInMonth).toList(), 7, safeDay, { "$it" }) { selectedDay.intValue = it }
            }
        },
        confirmButton = {
            TextButton(onClick = ConfirmSelection(safeDay, onDateSelected, onDismiss, selectedYear, selectedMonth)::invoke) {
                // The confirm handler is built with safeDay rather than the raw day holder, along
                // with both callbacks and the year and month holders.
                with(ConfirmButtonText(colors)) { invoke() }
            }
        },
        dismissButton = { TextButton(onClick = onDismiss, content = cancelButtonText) }
    )
}

/** 等宽网格：[columns] 列，选中格以朱砂填底。 */
@Composable
private fun PickerGrid(
    values: List<Int>,
    columns: Int,
    selected: Int,
    label: (Int) -> String,
    onPick: (Int) -> Unit
) {
    val colors = InkWashTheme.colors
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // chunked throws IllegalArgumentException unless columns is positive; an empty values list
        // produces no rows.
        values.chunked(columns).forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                row.forEach { value ->
                    val isSelected = value == selected
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .height(30.dp)
                            .clip(RoundedCornerShape(2.dp))
                            .background(if (isSelected) colors.cinnabar else Color.Transparent)
                            .clickable { onPick(value) },
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            label(value),
                            color = if (isSelected) Color.White else colors.paperNew,
                            fontSize = 13.sp,
                            fontFamily = inkKaiFamily
                        )
                    }
                }
                // Pads the last row so its cells keep the width of the full rows above.
                repeat(columns - row.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}
