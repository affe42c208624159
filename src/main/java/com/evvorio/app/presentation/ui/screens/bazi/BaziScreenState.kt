package com.evvorio.app.presentation.ui.screens.bazi

import android.content.Context
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.evvorio.app.domain.model.BaziChart
import com.evvorio.app.domain.model.BaziSaveData
import com.evvorio.app.domain.model.enums.Gender
import java.time.LocalDate
import java.time.LocalTime

// Reads and writes of BaziScreen's state holders, as its callbacks call them.

/** Sets the result anchor's y within the scrolled content. */
internal fun setResultAnchorY(resultAnchorY: MutableFloatState, value: Float) {
    resultAnchorY.floatValue = value
}

/** The scroll viewport's top in root coordinates. */
internal fun getScrollViewportTop(scrollViewportTop: MutableFloatState): Float = scrollViewportTop.floatValue

/** Shows or hides the time picker. */
internal fun setShowTimePicker(showTimePicker: MutableState<Boolean>, value: Boolean) {
    showTimePicker.value = value
}

/** Selects a luck cycle. */
internal fun setSelectedDayunIndex(selectedDayunIndex: MutableIntState, value: Int) {
    selectedDayunIndex.intValue = value
}

/** The selected result tab. */
internal fun getSelectedBaziTab(selectedBaziTab: MutableIntState): Int = selectedBaziTab.intValue

/** Selects a result tab. */
internal fun setSelectedBaziTab(selectedBaziTab: MutableIntState, value: Int) {
    selectedBaziTab.intValue = value
}

internal fun setShowCorrectionInfo(showCorrectionInfo: MutableState<Boolean>, value: Boolean) {
    showCorrectionInfo.value = value
}

internal fun setBaziSaveMessage(baziSaveMessage: MutableState<String?>, value: String?) {
    baziSaveMessage.value = value
}

internal fun setIsSavingBazi(isSavingBazi: MutableState<Boolean>, value: Boolean) {
    isSavingBazi.value = value
}

internal fun getPersonName(personName: State<String>): String = personName.value

internal fun getSelectedGender(selectedGender: State<Gender>): Gender = selectedGender.value

internal fun getSelectedProvince(selectedProvince: State<String>): String = selectedProvince.value

internal fun getSelectedCity(selectedCity: State<String>): String = selectedCity.value

internal fun getBirthDate(birthDate: State<LocalDate>): LocalDate = birthDate.value

internal fun getBirthTime(birthTime: State<LocalTime>): LocalTime = birthTime.value

/** Hands a save result to [saveBaziRecord]: the message, and on success the local history entry. */
internal suspend fun saveBaziResult(
    data: BaziSaveData?,
    currentChart: BaziChart,
    context: Context,
    baziSaveMessage: MutableState<String?>,
    personName: MutableState<String>,
    birthDate: MutableState<LocalDate>,
    birthTime: MutableState<LocalTime>,
    selectedProvince: MutableState<String>,
    selectedCity: MutableState<String>,
    selectedGender: MutableState<Gender>,
    isSavingBazi: MutableState<Boolean>,
) = saveBaziRecord(
    data, currentChart, context, baziSaveMessage, personName, birthDate, birthTime,
    selectedProvince, selectedCity, selectedGender, isSavingBazi,
)

/** Hands a failed save to [handleSaveBaziFailure]. */
internal suspend fun showBaziSaveError(
    error: Exception,
    baziSaveMessage: MutableState<String?>,
    isSavingBazi: MutableState<Boolean>,
) = handleSaveBaziFailure(error, baziSaveMessage, isSavingBazi)
