/*
 * Copies an action-recommendations payload into the shared state that the finish step later checks
 * for earlier data.
 */
package com.evvorio.app.presentation.ui.screens.home

import androidx.compose.runtime.MutableState
import com.evvorio.app.domain.model.QimenActionRecommendations
import com.evvorio.app.domain.model.QimenActionRecommendationsResponse

internal fun storeActionRecommendations(
    resp: QimenActionRecommendationsResponse,
    actionsData: MutableState<QimenActionRecommendations?>,
) {
    // Overwrites any earlier value.
    actionsData.value = resp.data
}
