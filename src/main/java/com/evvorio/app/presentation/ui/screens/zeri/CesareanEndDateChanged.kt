/*
 * Date-picker callback that stores the picked date as the end of the cesarean window in shared
 * state.
 */
package com.evvorio.app.presentation.ui.screens.zeri

import androidx.compose.runtime.MutableState
import java.time.LocalDate

internal class CesareanEndDateChanged(
    private val endDate: MutableState<LocalDate?>,
) : (LocalDate) -> Unit {

    override fun invoke(it: LocalDate) {
        endDate.value = it
    }
}
