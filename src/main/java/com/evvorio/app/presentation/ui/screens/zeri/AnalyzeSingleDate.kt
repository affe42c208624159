/*
 * Runs a personal date-selection analysis for one chosen date and writes the outcome into Compose
 * state. Each call cancels the job kept in the shared holder, clears the error and result, and
 * sets the loading flag. It then builds the request and calls the API on the IO dispatcher, and
 * publishes the result or an error message on the main dispatcher.
 */
package com.evvorio.app.presentation.ui.screens.zeri

import androidx.compose.runtime.MutableState
import com.evvorio.app.data.ErrorCopy
import com.evvorio.app.data.SemanticAnalysisApi
import com.evvorio.app.data.UserProfile
import com.evvorio.app.domain.model.PersonalDateSelectionData
import com.evvorio.app.domain.model.PersonalDateSelectionRequest
import com.evvorio.app.domain.model.enums.Gender
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class AnalyzeSingleDate(
    private val analyzeJobHolder: AnalyzeJobHolder,
    private val scope: CoroutineScope,
    private val personalError: MutableState<String?>,
    private val personalDateResult: MutableState<PersonalDateSelectionData?>,
    private val isFetchingPersonal: MutableState<Boolean>,
    private val userProfile: UserProfile,
    private val selfBirthDate: LocalDate,
    private val genderParam: String,
    private val selectedHourIndex: MutableState<Int?>,
    private val hourPeriods: List<HourPeriod>,
    private val selectedActivity: MutableState<String?>
) : (LocalDate) -> Unit {
    override fun invoke(date: LocalDate) {
        // Cancelling the earlier job first means only the most recent date's analysis can publish
        // a result.
        analyzeJobHolder.j?.cancel()
        personalError.value = null
        personalDateResult.value = null
        isFetchingPersonal.value = true
        analyzeJobHolder.j = scope.launch(Dispatchers.IO) {
            val startTime = System.currentTimeMillis()
            try {
                val genderDesc = (userProfile.genderType == Gender.FEMALE).let { if (it) "女" else "男" }
                val hourIndex = selectedHourIndex.value
                // A null hour index sends a null target time, and a non-null index must be within
                // hourPeriods.
                val birthTime = hourIndex?.let { hourPeriods[it].apiTime }
                val targetDateStr = date.format(DateTimeFormatter.ISO_LOCAL_DATE)
                val birthDateStr = selfBirthDate.format(DateTimeFormatter.ISO_LOCAL_DATE)
                val birthTimeStr = userProfile.birthTimeOrNoon.format(DateTimeFormatter.ofPattern("HH:mm:ss"))
                // A blank profile name is replaced by the gender label, so the request always
                // carries a name.
                val nameToUse = userProfile.name.ifBlank { genderDesc }
                val activity = selectedActivity.value
                val request = PersonalDateSelectionRequest(
                    targetDate = targetDateStr,
                    birthDate = birthDateStr,
                    birthTime = birthTimeStr,
                    activity = activity,
                    name = nameToUse,
                    gender = genderParam,
                    targetTime = birthTime
                )
                val resultData = SemanticAnalysisApi.callPersonalDateSelection(request)
                // A job cancelled while the call ran returns here without touching state, so the
                // newer invocation owns the loading flag and result.
                if (!coroutineContext[Job]!!.isActive) return@launch
                // Keep the loading state visible for at least 900 ms
                val elapsed = System.currentTimeMillis() - startTime
                // For example, a reply after 300 ms waits another 600 ms, and a reply after 1200
                // ms does not wait.
                if (elapsed < 900L) delay(900L - elapsed)
                withContext(Dispatchers.Main) {
                    personalDateResult.value = resultData
                    isFetchingPersonal.value = false
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so it stops the coroutine instead of showing as a
                // network error.
                throw e
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    // Any other failure, including request-building errors, becomes a network
                    // error message and ends loading.
                    personalError.value = ErrorCopy.network(e)
                    isFetchingPersonal.value = false
                }
            }
        }
    }
}
