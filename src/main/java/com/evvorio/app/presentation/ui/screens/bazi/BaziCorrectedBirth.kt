/*
 * Passes the current birth date, time and gender from Compose state, plus an optional correction
 * location, to TrueSolarTimeManager and returns its corrected birth.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import android.content.Context
import androidx.compose.runtime.MutableState
import com.evvorio.app.data.CorrectedBirth
import com.evvorio.app.data.TrueSolarTimeManager
import com.evvorio.app.domain.model.enums.Gender
import java.time.LocalDate
import java.time.LocalTime

/**
 * State values are read once before the call, so edits made while it suspends do not reach it.
 */
internal suspend fun resolveCorrectedBirth(
    context: Context,
    correctionLocation: String?,
    birthDate: MutableState<LocalDate>,
    birthTime: MutableState<LocalTime>,
    selectedGender: MutableState<Gender>
): CorrectedBirth =
    TrueSolarTimeManager.resolve(
        context = context,
        registeredDate = birthDate.value,
        registeredTime = birthTime.value,
        gender = selectedGender.value,
        correctionLocation = correctionLocation
    )
