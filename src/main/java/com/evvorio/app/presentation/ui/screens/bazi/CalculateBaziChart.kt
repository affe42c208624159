/*
 * Computes a BaziChart on the device, preferring the corrected birth date and time and otherwise
 * using the entered values.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableState
import com.evvorio.app.calculation.BaziCalculator
import com.evvorio.app.data.CorrectedBirth
import com.evvorio.app.domain.model.BaziChart
import com.evvorio.app.domain.model.enums.Gender
import java.time.LocalDate
import java.time.LocalTime

/** 本地排盘；矫正时间优先，失败仍用原始生辰。 */
internal fun calculateBaziChart(
    birth: CorrectedBirth?,
    birthDate: MutableState<LocalDate>,
    birthTime: MutableState<LocalTime>,
    selectedGender: MutableState<Gender>
): BaziChart? {
    return try {
        // Date and time each fall back separately to the entered state only when birth is null.
        // Gender always comes from selectedGender.
        BaziCalculator().calculate(
            birth?.date ?: birthDate.value,
            birth?.time ?: birthTime.value,
            selectedGender.value
        )
    } catch (e: Throwable) {
        // Any Throwable from the calculator, including errors, ends as a null chart rather than a
        // crash.
        null
    }
}
