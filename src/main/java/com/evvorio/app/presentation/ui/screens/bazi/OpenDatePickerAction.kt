/*
 * Copies birthDate into tempSelectedDate before raising showDatePicker, so the picker opens on the
 * current birth date rather than an earlier temporary choice.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableState
import java.time.LocalDate

internal class OpenDatePickerAction(
        private val birthDate: MutableState<LocalDate>,
        private val tempSelectedDate: MutableState<LocalDate>,
        private val showDatePicker: MutableState<Boolean>
) : () -> Unit {
        override fun invoke() {
            tempSelectedDate.value = birthDate.value
            showDatePicker.value = true
        }
    }
