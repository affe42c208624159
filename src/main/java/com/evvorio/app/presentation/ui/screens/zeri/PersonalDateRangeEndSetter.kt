/*
 * Date callback that stores each picked date as the new end of the personal date range.
 */
package com.evvorio.app.presentation.ui.screens.zeri

import androidx.compose.runtime.MutableState
import java.time.LocalDate

internal class PersonalDateRangeEndSetter(
    private val rangeEnd: MutableState<LocalDate>,
) : (LocalDate) -> Unit {
    override fun invoke(it: LocalDate) {
        rangeEnd.value = it
    }
}
