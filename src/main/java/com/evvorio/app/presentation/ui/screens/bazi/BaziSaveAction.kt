/*
 * Saves the current Bazi chart to a remote service and reports the outcome through Compose state.
 * Invoking the action takes the chart, launches on the IO dispatcher, marks saving and clears the
 * old message, then sends the stem and branch names of all four pillars with the birth details.
 * The response goes to saveBaziResult, and an exception goes to showBaziSaveError, both on the
 * main dispatcher. This class never sets isSavingBazi back to false itself; it passes that state
 * to both helpers.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import android.content.Context
import androidx.compose.runtime.MutableState
import com.evvorio.app.data.SemanticAnalysisApi
import com.evvorio.app.domain.model.BaziChart
import com.evvorio.app.domain.model.BaziSaveRequest
import com.evvorio.app.domain.model.enums.Gender
import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds only MutableState references, so each save reads the values the screen state holds at that
 * moment, not the values it had at construction.
 */
internal class BaziSaveAction(
    private val baziChart: MutableState<BaziChart?>,
    private val baziCoroutineScope: CoroutineScope,
    private val context: Context,
    private val isSavingBazi: MutableState<Boolean>,
    private val baziSaveMessage: MutableState<String?>,
    private val selectedGender: MutableState<Gender>,
    private val birthDate: MutableState<LocalDate>,
    private val birthTime: MutableState<LocalTime>,
    private val selectedProvince: MutableState<String>,
    private val selectedCity: MutableState<String>,
    private val personName: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // Without a chart there is nothing to save, so the call returns before launching anything.
        val currentChart = baziChart.value ?: return
        baziCoroutineScope.launch(Dispatchers.IO) {
            // These two state writes run on the IO dispatcher, not on the main thread.
            isSavingBazi.value = true
            baziSaveMessage.value = null
            try {
                // Birth date is sent as ISO yyyy-MM-dd and time as HH:mm:ss, for example 09:05:00;
                // location joins province and city with one space.
                val data = SemanticAnalysisApi.callBaziSave(
                    request = BaziSaveRequest(
                        yearStem = currentChart.yearPillar.stem.type.name,
                        yearBranch = currentChart.yearPillar.branch.type.name,
                        monthStem = currentChart.monthPillar.stem.type.name,
                        monthBranch = currentChart.monthPillar.branch.type.name,
                        dayStem = currentChart.dayPillar.stem.type.name,
                        dayBranch = currentChart.dayPillar.branch.type.name,
                        hourStem = currentChart.hourPillar.stem.type.name,
                        hourBranch = currentChart.hourPillar.branch.type.name,
                        gender = selectedGender.value.name,
                        birthDate = birthDate.value.format(DateTimeFormatter.ISO_LOCAL_DATE),
                        birthTime = birthTime.value.format(DateTimeFormatter.ofPattern("HH:mm:ss")),
                        location = "${selectedProvince.value} ${selectedCity.value}"
                    ),
                    context = context
                )
                // The response is handed back on the main dispatcher before it touches UI-facing
                // state.
                withContext(Dispatchers.Main) {
                    saveBaziResult(
                        data = data,
                        currentChart = currentChart,
                        context = context,
                        baziSaveMessage = baziSaveMessage,
                        personName = personName,
                        birthDate = birthDate,
                        birthTime = birthTime,
                        selectedProvince = selectedProvince,
                        selectedCity = selectedCity,
                        selectedGender = selectedGender,
                        isSavingBazi = isSavingBazi
                    )
                }
            } catch (error: Exception) {
                // Any Exception from the request or from saveBaziResult ends up here.
                withContext(Dispatchers.Main) {
                    showBaziSaveError(
                        error = error,
                        baziSaveMessage = baziSaveMessage,
                        isSavingBazi = isSavingBazi
                    )
                }
            }
        }
    }
}
