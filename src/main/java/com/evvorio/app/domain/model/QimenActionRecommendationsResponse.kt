/*
 * Wraps optional QimenActionRecommendations in a status envelope; code is its only non-nullable
 * field.
 */
package com.evvorio.app.domain.model

data class QimenActionRecommendationsResponse(
    val code: Int,
    val message: String?,
    val data: QimenActionRecommendations?
)
