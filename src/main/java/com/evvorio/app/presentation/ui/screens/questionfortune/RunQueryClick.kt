/*
 * Wraps one fixed set of query inputs as a no-argument function object. Every invocation forwards
 * the same autoIntent, scope and MutableStates to runQuery, so the object can be handed anywhere a
 * () -> Unit click handler is expected.
 */
package com.evvorio.app.presentation.ui.screens.questionfortune

import androidx.compose.runtime.MutableState

import com.evvorio.app.data.BestTimingData

import kotlinx.coroutines.CoroutineScope

internal class RunQueryClick(
    private val autoIntent: String?,
    private val scope: CoroutineScope,
    private val loading: MutableState<Boolean>,
    private val errorMsg: MutableState<String?>,
    private val selectedDays: MutableState<Int>,
    private val intentEnabled: MutableState<Boolean>,
    private val data: MutableState<BestTimingData?>
) : () -> Unit {
    /**
     * Unlike the day and intent handlers, this one checks neither loading nor prior state before
     * querying.
     */
    override fun invoke() {
        runQuery(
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
