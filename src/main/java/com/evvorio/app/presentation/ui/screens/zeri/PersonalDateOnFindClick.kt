/*
 * Runs a date-range search for the selected activity when the user taps find. It clears any old
 * error and checks the start and end dates against a 90-day limit. It then either shows the
 * validation message or launches a background request built from the range, birth date, birth time
 * and gender. The results or the exception message are written back to shared Compose state on the
 * main thread, and the fetching flag is lowered on both paths.
 */
package com.evvorio.app.presentation.ui.screens.zeri

import androidx.compose.runtime.MutableState
import com.evvorio.app.data.SemanticAnalysisApi
import com.evvorio.app.data.UserProfile
import com.evvorio.app.domain.model.PersonalDateRangeItem
import com.evvorio.app.domain.model.PersonalDateRangeRequest
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class PersonalDateOnFindClick(
    private val scope: CoroutineScope,
    private val rangeError: MutableState<String?>,
    private val rangeStart: MutableState<LocalDate>,
    private val rangeEnd: MutableState<LocalDate>,
    private val rangeResults: MutableState<List<PersonalDateRangeItem>?>,
    private val isFetchingRange: MutableState<Boolean>,
    private val selfBirthDate: LocalDate,
    private val userProfile: UserProfile,
    private val genderParam: String,
    private val selectedActivity: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        // The error is cleared first, so a message from an earlier tap never stays next to new
        // results or a new validation message.
        rangeError.value = null
        val validation =
            DateRangeValidator.validate(rangeStart.value, rangeEnd.value, 90)
        if (validation is DateRangeValidation.Invalid) {
            rangeError.value = validation.message
        } else if (validation == DateRangeValidation.Ok) {
            // Old results are cleared before loading begins, so results for an earlier range are
            // not shown while the new request runs.
            rangeResults.value = null
            isFetchingRange.value = true
            // The range and activity values are read inside the IO coroutine. Changes made to them
            // after the tap, before they are read, end up in the request.
            scope.launch(Dispatchers.IO) {
                val callStart = System.currentTimeMillis()
                try {
                    val request = PersonalDateRangeRequest(
                        startDate = rangeStart.value.format(DateTimeFormatter.ISO_LOCAL_DATE),
                        endDate = rangeEnd.value.format(DateTimeFormatter.ISO_LOCAL_DATE),
                        birthDate = selfBirthDate.format(DateTimeFormatter.ISO_LOCAL_DATE),
                        birthTime = userProfile.getBirthTimeOrNoon()
                            .format(DateTimeFormatter.ofPattern("HH:mm:ss")),
                        activity = selectedActivity.value,
                        gender = genderParam
                    )
                    val results = SemanticAnalysisApi.callPersonalDateRange(request)
                    val callElapsed = System.currentTimeMillis() - callStart
                    // Keep the loading state visible for at least 900 ms.
                    if (callElapsed < 900L) {
                        // For example, a call that returns after 300 ms waits another 600 ms, and
                        // a call that takes 1200 ms gets no extra delay.
                        delay(900L - callElapsed)
                    }
                    withContext(Dispatchers.Main) {
                        rangeResults.value = results
                        isFetchingRange.value = false
                    }
                } catch (e: Exception) {
                    // Failures from building the request or from the API call end up here, and an
                    // exception with no message falls back to a fixed text.
                    withContext(Dispatchers.Main) {
                        rangeError.value = e.message ?: "查询失败"
                        isFetchingRange.value = false
                    }
                }
            }
        }
    }
}
