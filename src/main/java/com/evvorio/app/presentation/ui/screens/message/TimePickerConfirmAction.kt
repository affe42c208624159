/*
 * Formats the picked hour and minute as a zero-padded HH:mm string, closes the dialog, and writes
 * the time into whichever of four preference fields timePickerField names. Local state changes
 * first, then updatePref sends a one-field PushPreferencesUpdate along with the previous snapshot.
 */
package com.evvorio.app.presentation.ui.screens.message

import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.TimePickerState
import androidx.compose.runtime.MutableState

import com.evvorio.app.data.PushPreferences
import com.evvorio.app.data.PushPreferencesUpdate

import kotlinx.coroutines.CoroutineScope

/** Confirm button action: update preferences and push to server. */
internal class TimePickerConfirmAction(
    private val tpState: TimePickerState,
    private val showTimePicker: MutableState<Boolean>,
    private val prefs: MutableState<PushPreferences?>,
    private val timePickerField: MutableState<String>,
    private val userId: Long?,
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState
) : () -> Unit {
    override fun invoke() {
        val hour = tpState.hour
        val minute = tpState.minute
        // The hour is on a 24-hour scale, so 9 and 5 become "09:05".
        val timeStr = String.format("%02d:%02d", hour, minute)
        showTimePicker.value = false
        // The dialog is already closed, so if no preferences are loaded the picked time is simply
        // dropped.
        val old = prefs.value ?: return
        // Any other field name matches no branch and the time is discarded without a save.
        when (timePickerField.value) {
        "dailyFortuneTime" -> {
            prefs.value = old.copy(dailyFortuneTime = timeStr)
            updatePref(userId, scope, snackbarHostState, prefs, PushPreferencesUpdate(dailyFortuneTime = timeStr), old)
        }
        "dailySignTime" -> {
            prefs.value = old.copy(dailySignTime = timeStr)
            updatePref(userId, scope, snackbarHostState, prefs, PushPreferencesUpdate(dailySignTime = timeStr), old)
        }
        "quietHoursStart" -> {
            prefs.value = old.copy(quietHoursStart = timeStr)
            updatePref(userId, scope, snackbarHostState, prefs, PushPreferencesUpdate(quietHoursStart = timeStr), old)
        }
        "quietHoursEnd" -> {
            prefs.value = old.copy(quietHoursEnd = timeStr)
            updatePref(userId, scope, snackbarHostState, prefs, PushPreferencesUpdate(quietHoursEnd = timeStr), old)
        }
        }
    }
}
