/*
 * Groups an optional score, level and summary, any of which may be null.
 */
package com.evvorio.app.domain.model

data class OverallVerdict(
    val score: Int?,
    val level: String?,
    val summary: String?
)
