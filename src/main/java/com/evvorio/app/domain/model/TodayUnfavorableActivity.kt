/*
 * Carries an activity to avoid today with its score, reason and suggestion, all nullable.
 */
package com.evvorio.app.domain.model

data class TodayUnfavorableActivity(
    val activity: String?,
    val score: Int?,
    val reason: String?,
    val suggestion: String?
)
