/*
 * Date-picker callback that stores each picked date as the start of the cesarean window in shared
 * state.
 */
package com.evvorio.app.presentation.ui.screens.zeri

import androidx.compose.runtime.MutableState
import java.time.LocalDate

internal class CesareanStartDateChanged(
    private val startDate: MutableState<LocalDate?>,
) : (LocalDate) -> Unit {

    override fun invoke(it: LocalDate) {
        startDate.value = it
    }
}
