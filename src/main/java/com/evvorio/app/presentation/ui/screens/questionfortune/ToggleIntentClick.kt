/*
 * Flips whether intent weighting is enabled. It then reruns runQuery with the shared states, but
 * only when no query is loading.
 */
package com.evvorio.app.presentation.ui.screens.questionfortune

import androidx.compose.runtime.MutableState

import com.evvorio.app.data.BestTimingData

import kotlinx.coroutines.CoroutineScope

internal class ToggleIntentClick(
    private val intentEnabled: MutableState<Boolean>,
    private val loading: MutableState<Boolean>,
    private val autoIntent: String?,
    private val scope: CoroutineScope,
    private val errorMsg: MutableState<String?>,
    private val selectedDays: MutableState<Int>,
    private val data: MutableState<BestTimingData?>
) : () -> Unit {
    override fun invoke() {
        // The flag flips on every press, even while loading; only the rerun depends on the loading
        // state.
        intentEnabled.value = !intentEnabled.value
        // Two presses while idle restore the original flag yet still start two queries.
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
