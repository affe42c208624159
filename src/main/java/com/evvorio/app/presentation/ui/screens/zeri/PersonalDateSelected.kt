/*
 * Stores a picked date in the state that AnalyzeSelectedDate and PersonalAnalyzeButtonContent
 * read, without resetting any earlier result or error.
 */
package com.evvorio.app.presentation.ui.screens.zeri

import androidx.compose.runtime.MutableState
import java.time.LocalDate

/**
 * Personal-mode onDateSelected callback: stores the picked date.
 */
internal class PersonalDateSelected(
    private val selectedPersonalDate: MutableState<LocalDate>,
) : (LocalDate) -> Unit {
    override fun invoke(date: LocalDate) {
        selectedPersonalDate.value = date
    }
}
