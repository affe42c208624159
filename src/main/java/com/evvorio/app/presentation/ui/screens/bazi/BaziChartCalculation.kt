/*
 * Builds a BaziChart from the birth moment and gender held in Compose state, and returns null
 * instead of throwing when the calculation fails.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableState
import com.evvorio.app.calculation.BaziCalculator
import com.evvorio.app.data.CorrectedBirth
import com.evvorio.app.domain.model.BaziChart
import com.evvorio.app.domain.model.enums.Gender
import java.time.LocalDate
import java.time.LocalTime

internal fun calculateBaziChart(
    corrected: CorrectedBirth?,
    birthDate: MutableState<LocalDate>,
    birthTime: MutableState<LocalTime>,
    selectedGender: MutableState<Gender>
): BaziChart? = runCatching {
    // A null corrected uses the registered date and time, and a new calculator is created on each
    // call.
    BaziCalculator().calculate(
        date = corrected?.date ?: birthDate.value,
        time = corrected?.time ?: birthTime.value,
        gender = selectedGender.value
    )
}.getOrNull()
