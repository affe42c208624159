/*
 * Asks TrueSolarTimeManager for a true-solar-time corrected birth from the entered values and
 * location. Its nullable result suits calculateBaziChart, which falls back to the entered date and
 * time on null.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import android.content.Context
import androidx.compose.runtime.MutableState
import com.evvorio.app.data.CorrectedBirth
import com.evvorio.app.data.TrueSolarTimeManager
import com.evvorio.app.domain.model.enums.Gender
import java.time.LocalDate
import java.time.LocalTime

/** 解析真太阳时矫正后的 [CorrectedBirth]。 */
internal suspend fun resolveCorrectedBirth(
    context: Context,
    location: String,
    birthDate: MutableState<LocalDate>,
    birthTime: MutableState<LocalTime>,
    selectedGender: MutableState<Gender>
): CorrectedBirth? {
    // The state values are read once at call time. Because this suspends, it must run inside a
    // coroutine.
    return TrueSolarTimeManager.resolve(
        context,
        birthDate.value,
        birthTime.value,
        selectedGender.value,
        location
    )
}
