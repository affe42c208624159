/*
 * Renders the I Ching error item of a lazy list, showing the current message with a retry. The
 * class holds every shared state the loader needs. On each composition it builds a fresh
 * IChingLoadAction from them and passes that, with the message, to ErrorBlock.
 */
package com.evvorio.app.presentation.ui.screens.history

import android.content.Context

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.evvorio.app.data.IChingHistoryRecord

import kotlinx.coroutines.CoroutineScope

internal class IChingErrorBlock(
    private val ichingError: MutableState<String?>,
    private val coroutineScope: CoroutineScope,
    private val ichingLoading: MutableState<Boolean>,
    private val ichingLoadingMore: MutableState<Boolean>,
    private val ichingPage: MutableIntState,
    private val ichingTotalPages: MutableIntState,
    private val ichingRecords: MutableState<List<IChingHistoryRecord>>,
    private val ichingFetched: MutableState<Boolean>,
    private val refreshing: MutableState<Boolean>,
    private val context: Context
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // Precondition: ichingError must hold a message while this item is composed, since the !!
        // throws NullPointerException on null.
        ErrorBlock(
            ichingError.value!!,
            IChingLoadAction(coroutineScope, ichingLoading, ichingLoadingMore, ichingPage, ichingTotalPages, ichingError, ichingRecords, ichingFetched, refreshing, context)
        )
    }
}
