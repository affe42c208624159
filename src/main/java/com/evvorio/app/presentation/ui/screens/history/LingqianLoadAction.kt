/*
 * Wraps the Lingqian history loader as a no-argument retry callback. The constructor captures the
 * coroutine scope, context and all paging, loading, error and record states. Every call forwards
 * the same states, so each retry starts a fresh load against the screen's shared values.
 */
package com.evvorio.app.presentation.ui.screens.history

import android.content.Context

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.evvorio.app.data.LingqianHistoryRecord

import kotlinx.coroutines.CoroutineScope

/**
 * Retries loading the Lingqian history, leaving the last loader argument at its default.
 */
internal class LingqianLoadAction(
    private val coroutineScope: CoroutineScope,
    private val lingqianLoading: MutableState<Boolean>,
    private val lingqianLoadingMore: MutableState<Boolean>,
    private val lingqianPage: MutableIntState,
    private val lingqianTotalPages: MutableIntState,
    private val lingqianError: MutableState<String?>,
    private val lingqianRecords: MutableState<List<LingqianHistoryRecord>>,
    private val lingqianFetched: MutableState<Boolean>,
    private val refreshing: MutableState<Boolean>,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        // Arguments are positional, so their order must match the loader's parameters; swapping
        // two Boolean states such as lingqianLoading and refreshing would still compile.
        loadLingqianHistory(coroutineScope, lingqianLoading, lingqianLoadingMore, lingqianPage, lingqianTotalPages, lingqianError, lingqianRecords, lingqianFetched, refreshing, context)
    }
}
