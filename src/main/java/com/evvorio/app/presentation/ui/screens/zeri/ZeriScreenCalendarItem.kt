/*
 * Shows the month calendar card as one lazy list item, with an inline error and a retry action
 * below it whenever an error message is set. The caller owns all the state in MutableState
 * holders, so writes made here reach any other item that holds the same holders.
 */
package com.evvorio.app.presentation.ui.screens.zeri

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.evvorio.app.domain.model.CalendarEntry
import com.evvorio.app.domain.model.ZeriResult
import java.time.LocalDate
import java.time.YearMonth

/**
 *
 * ZeriScreen.专业日历：月历卡片，加载失败时显示可重试的错误提示。
 * - onSelectDate 仅更新选中日期。
 */

internal class ZeriScreenCalendarItem(
    private val monthResults: List<ZeriResult>,
    private val currentMonth: MutableState<YearMonth>,
    private val selectedDate: MutableState<LocalDate>,
    private val calendarApiEntries: MutableState<List<CalendarEntry>>,
    private val calendarLoadError: MutableState<String?>,
    private val calendarRetryTick: MutableState<Int>,
    ) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Month and date changes write straight back into the shared holders. Reading each .value
        // here makes this item recompose when they change.
        MonthCalendarCard(
        currentMonth = currentMonth.value,
        selectedDate = selectedDate.value,
        monthResults = monthResults,
        calendarApiEntries = calendarApiEntries.value,
        onMonthChange = { currentMonth.value = it },
        onSelectDate = { selectedDate.value = it }
    )
        calendarLoadError.value?.let { msg ->
                Spacer(Modifier.height(8.dp))
                // Retry only increments the tick, for example from 3 to 4. No fetch and no error
                // clearing happens here, so the reload rests on code that reads this counter.
                InkInlineError(
                    message = msg,
                    onRetry = { calendarRetryTick.value = calendarRetryTick.value + 1 }
                )
            }
    }
}
