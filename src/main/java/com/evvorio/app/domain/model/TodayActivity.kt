/*
 * Carries one activity for today with its score and reason, all nullable.
 */
package com.evvorio.app.domain.model

data class TodayActivity(
    val activity: String?,
    val score: Int?,
    val reason: String?
)
