/*
 * Date callback that stores each picked date as the new start of the personal date range.
 */
package com.evvorio.app.presentation.ui.screens.zeri

import androidx.compose.runtime.MutableState
import java.time.LocalDate

internal class PersonalDateRangeStartSetter(
    private val rangeStart: MutableState<LocalDate>,
) : (LocalDate) -> Unit {
    override fun invoke(it: LocalDate) {
        rangeStart.value = it
    }
}
