/*
 * Date-picker callback that overwrites the shared mother birth date with each newly picked date.
 */
package com.evvorio.app.presentation.ui.screens.zeri

import androidx.compose.runtime.MutableState
import java.time.LocalDate

internal class MotherBirthDateChanged(
    private val motherBirthDate: MutableState<LocalDate?>,
) : (LocalDate) -> Unit {

    override fun invoke(it: LocalDate) {
        motherBirthDate.value = it
    }
}
