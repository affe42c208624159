/*
 * Applies a loaded member list to the view model and the shared Snapshot, then starts the loads
 * that depend on it. A non-empty list loads the bind graph and the current-year overlays, and an
 * empty one clears them in both places.
 */
package com.evvorio.app.presentation.ui.screens.profile

import com.evvorio.app.data.FamilyMember
import java.time.Year

internal suspend fun applyMembersResult(
  result: Result<List<FamilyMember>>,
  model: FamilyViewModel,
) {
  result.onSuccess { list ->
    model.members = list
    FamilyViewModel.Snapshot.members = list
    FamilyViewModel.Snapshot.at = System.currentTimeMillis()
    if (list.isNotEmpty()) {
      model.loadBindGraph()
      model.loadFortuneOverlay(Year.now().value)
      model.loadDayunOverlay(Year.now().value)
    } else {
      model.bindGraph = null
      model.fortuneOverlay = null
      model.dayunOverlay = null
      FamilyViewModel.Snapshot.bindGraph = null
      FamilyViewModel.Snapshot.fortuneOverlay = null
      FamilyViewModel.Snapshot.dayunOverlay = null
    }
    model.loadUpcomingEvents()
    model.checkEducationStatus(list)
  }
  // The error is shown only when no members are already displayed, and isLoading is reset either
  // way.
  result.onFailure { if (model.members.isEmpty()) model.error = it.message }
  model.isLoading = false
}
