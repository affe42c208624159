/*
 * Handles picking a day-range option. It writes the chosen count into selectedDays and, unless a
 * query is already loading, reruns runQuery with the shared states.
 */
package com.evvorio.app.presentation.ui.screens.questionfortune

import androidx.compose.runtime.MutableState

import com.evvorio.app.data.BestTimingData

import kotlinx.coroutines.CoroutineScope

internal class SelectDaysClick(
    private val days: Int,
    private val selectedDays: MutableState<Int>,
    private val loading: MutableState<Boolean>,
    private val autoIntent: String?,
    private val scope: CoroutineScope,
    private val errorMsg: MutableState<String?>,
    private val intentEnabled: MutableState<Boolean>,
    private val data: MutableState<BestTimingData?>
) : () -> Unit {
    override fun invoke() {
        // Tapping the range that is already selected does nothing, so repeated taps never start
        // duplicate queries.
        if (selectedDays.value != days) {
            selectedDays.value = days
            // While loading, only the selection changes and no second query is launched; for
            // example, switching from 7 to 30 mid-load stores 30 but runs nothing.
            if (!loading.value) runQuery(
                autoIntent,
                scope,
                loading,
                errorMsg,
                selectedDays,
                intentEnabled,
                data
            )
        }
    }
}
