/*
 * Sends the stats request and the first history page request, each with its own handler that
 * writes one state, then marks loading as done.
 */
package com.evvorio.app.presentation.ui.screens.moonphase

import androidx.compose.runtime.MutableState
import com.evvorio.app.data.MoonApiService
import com.evvorio.app.data.MoonWishResponse
import com.evvorio.app.data.MoonWishStatsResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class WishHistoryLoadAction internal constructor(private val scope: CoroutineScope,
    private val stats: MutableState<MoonWishStatsResponse?>,
    private val historyList: MutableState<List<MoonWishResponse>?>,
    private val loaded: MutableState<Boolean>
) {
    fun run() {
        MoonApiService.getWishStats(
            WishStatsHandler(scope, stats)
        )
        // First page, ten entries
        MoonApiService.getWishHistory(
            0,
            10,
            WishHistoryHandler(scope, historyList)
        )
        // Queued right after both requests are sent, not from their handlers, so loaded being true
        // does not by itself mean stats or history have arrived.
        scope.launch(Dispatchers.Main) {
            loaded.value = true
        }
    }
}
