/*
 * Fetches the bind graph for the given ids and applies the outcome to view-model state on the main
 * dispatcher.
 */
package com.evvorio.app.presentation.ui.screens.profile

import com.evvorio.app.data.FamilyApiService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun FamilyViewModel.fetchBindGraph(ids: List<Long>) {
    val result = FamilyApiService.getBindGraph(ids)
    withContext(Dispatchers.Main) {
        result.onSuccess { bindGraph = it; FamilyViewModel.Snapshot.bindGraph = it; graphNotice = null }
            .onFailure {
                // On failure a graph already held stays; only without one is the error shown and
                // the self-chart sync called.
                if (bindGraph == null) {
                    graphNotice = it.message
                    syncSelfChartToServerOnce()
                }
            }
    }
}
