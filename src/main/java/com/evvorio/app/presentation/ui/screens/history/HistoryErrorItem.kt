/*
 * Shows the current lingqian error inside a lazy list item and offers a retry that restarts paged
 * loading from page one. The retry first clears the error, raises both loading flags and resets
 * the page and total-page counters on the shared states. Only then does it fetch page 1, passing
 * setters for the refreshing and error states.
 */
package com.evvorio.app.presentation.ui.screens.history

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.evvorio.app.data.LingqianHistoryRecord
import kotlinx.coroutines.CoroutineScope

internal class HistoryErrorItem(
    private val lingqianError: MutableState<String?>,
    private val coroutineScope: CoroutineScope,
    private val lingqianLoading: MutableState<Boolean>,
    private val lingqianLoadingMore: MutableState<Boolean>,
    private val lingqianPage: MutableIntState,
    private val lingqianTotalPages: MutableIntState,
    private val lingqianRecords: MutableState<List<LingqianHistoryRecord>>,
    private val lingqianFetched: MutableState<Boolean>,
    private val refreshing: MutableState<Boolean>,
    private val context: Context
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Call this only while lingqianError holds a message, because the !! throws if it is null.
        ErrorBlock(
            message = lingqianError.value!!,
            onRetry = {
            lingqianError.value = null
            lingqianLoading.value = true
            lingqianLoadingMore.value = true
            lingqianPage.intValue = 1
            lingqianTotalPages.intValue = 1
            fetchLingqianHistoryPaged(coroutineScope, 1, lingqianLoading, lingqianLoadingMore, lingqianRecords, lingqianFetched, { refreshing.value = it }, { lingqianError.value = it }, context)
        }
        )
    }
}
