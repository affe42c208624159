/*
 * Date callback for single-date picking: it records the picked date, leaves range mode, then
 * analyzes that date.
 */
package com.evvorio.app.presentation.ui.screens.zeri

import androidx.compose.runtime.MutableState
import java.time.LocalDate

internal class PersonalSingleDateSelector(
    private val analyzeSingle: (LocalDate) -> Unit,
    private val selectedPersonalDate: MutableState<LocalDate>,
    private val personalRangeMode: MutableState<Boolean>,
) : (LocalDate) -> Unit {
    override fun invoke(selectedDate: LocalDate) {
        selectedPersonalDate.value = selectedDate
        personalRangeMode.value = false
        // Analysis starts only after both state writes, so both already hold the new values when
        // it runs.
        analyzeSingle(selectedDate)
    }
}
