/*
 * Wraps the I Ching history loader as a no-argument callback, which IChingErrorBlock hands to
 * ErrorBlock. The constructor captures the coroutine scope, context and all paging, loading, error
 * and record states. Every call forwards the same states, so each retry acts on the screen's
 * shared values.
 */
package com.evvorio.app.presentation.ui.screens.history

import android.content.Context

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.evvorio.app.data.IChingHistoryRecord

import kotlinx.coroutines.CoroutineScope

/**
 * Retries loading the I Ching history, leaving the last loader argument at its default.
 */
internal class IChingLoadAction(
    private val coroutineScope: CoroutineScope,
    private val ichingLoading: MutableState<Boolean>,
    private val ichingLoadingMore: MutableState<Boolean>,
    private val ichingPage: MutableIntState,
    private val ichingTotalPages: MutableIntState,
    private val ichingError: MutableState<String?>,
    private val ichingRecords: MutableState<List<IChingHistoryRecord>>,
    private val ichingFetched: MutableState<Boolean>,
    private val refreshing: MutableState<Boolean>,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        // Arguments are positional, so their order must match the loader's parameters; swapping
        // two Boolean states such as ichingLoading and refreshing would still compile.
        loadIChingHistory(coroutineScope, ichingLoading, ichingLoadingMore, ichingPage, ichingTotalPages, ichingError, ichingRecords, ichingFetched, refreshing, context)
    }
}
