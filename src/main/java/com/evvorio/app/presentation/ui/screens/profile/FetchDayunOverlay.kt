/*
 * Requests the "DAYUN" fortune overlay for the given ids and year and stores it on the main
 * dispatcher.
 */
package com.evvorio.app.presentation.ui.screens.profile

import com.evvorio.app.data.FamilyApiService
import com.evvorio.app.data.FortuneOverlayRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun FamilyViewModel.fetchDayunOverlay(ids: List<Long>, year: Int) {
    val result = FamilyApiService.getFortuneOverlay(
        FortuneOverlayRequest(ids, year, "DAYUN")
    )
    withContext(Dispatchers.Main) {
        // A failure is dropped, so any earlier overlay stays in both places.
        result.onSuccess { dayunOverlay = it; FamilyViewModel.Snapshot.dayunOverlay = it }.onFailure {}
    }
}
