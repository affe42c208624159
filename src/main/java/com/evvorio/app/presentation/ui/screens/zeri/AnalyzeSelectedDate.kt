/*
 * Adapts a single-date analysis function into a no-argument click callback that reads the selected
 * date's current value on each call.
 */
package com.evvorio.app.presentation.ui.screens.zeri

import androidx.compose.runtime.MutableState
import java.time.LocalDate

/** 点击分析：取当前选中日期触发分析。 */
internal class AnalyzeSelectedDate(
    private val analyzeSingle: (LocalDate) -> Unit,
    private val selectedPersonalDate: MutableState<LocalDate>,
) : () -> Unit {
    override fun invoke() = analyzeSingle(selectedPersonalDate.value)
}
