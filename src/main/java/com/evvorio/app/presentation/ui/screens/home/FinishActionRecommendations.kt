/*
 * Closes out an action-recommendations load by updating the shared error and loaded flags.
 */
package com.evvorio.app.presentation.ui.screens.home

import androidx.compose.runtime.MutableState
import com.evvorio.app.domain.model.QimenActionRecommendations

internal fun finishActionRecommendations(
    ok: Boolean,
    actionsData: MutableState<QimenActionRecommendations?>,
    hasError: MutableState<Boolean>,
    actionsLoaded: MutableState<Boolean>,
) {
    // A failure keeps earlier data on screen, so the error flag is raised only when nothing is
    // held.
    if (!ok && actionsData.value == null) hasError.value = true
    actionsLoaded.value = true
}
