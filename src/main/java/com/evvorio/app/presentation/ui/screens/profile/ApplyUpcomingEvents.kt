/*
 * Stores loaded upcoming events in the view model and the shared Snapshot, and a failure changes
 * neither.
 */
package com.evvorio.app.presentation.ui.screens.profile

import com.evvorio.app.data.FamilyEvent

internal suspend fun applyUpcomingEvents(
  result: Result<List<FamilyEvent>>,
  model: FamilyViewModel,
) {
  result.onSuccess {
    model.upcomingEvents = it
    FamilyViewModel.Snapshot.upcomingEvents = it
  }
  result.onFailure {
    // 静默失败，不影响其他功能
  }
}
