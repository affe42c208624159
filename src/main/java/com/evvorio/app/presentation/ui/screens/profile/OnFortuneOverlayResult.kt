/*
 * Stores a successful fortune overlay on the view model and FamilyViewModel.Snapshot; failures
 * change nothing.
 */
package com.evvorio.app.presentation.ui.screens.profile

import com.evvorio.app.data.FortuneOverlayResponse

internal fun FamilyViewModel.onFortuneOverlayResult(result: Result<FortuneOverlayResponse>) {
    result.onSuccess { fortuneOverlay = it; FamilyViewModel.Snapshot.fortuneOverlay = it }
        .onFailure {}
}
