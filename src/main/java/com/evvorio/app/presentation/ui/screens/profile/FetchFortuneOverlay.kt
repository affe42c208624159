/*
 * Requests the fortune overlay for the given member ids and year, then hands the response to the
 * view model on the main dispatcher.
 */
package com.evvorio.app.presentation.ui.screens.profile

import com.evvorio.app.data.FamilyApiService
import com.evvorio.app.data.FortuneOverlayRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun fetchFortuneOverlay(
  ids: List<Long>,
  year: Int,
  model: FamilyViewModel,
) {
  val resp = FamilyApiService.getFortuneOverlay(
    FortuneOverlayRequest(ids, year),
  )
  withContext(Dispatchers.Main) { model.onFortuneOverlayResult(resp) }
}
