/*
 * Pairs current-hour details with two nullable lists of QimenActionItem, one of recommendations
 * and one of warnings.
 */
package com.evvorio.app.domain.model

data class QimenActionRecommendations(
    val currentHourBranch: String?,
    val timeRange: String?,
    val auspiciousLevel: Int?,
    val nextHourChange: String?,
    val recommendations: List<QimenActionItem>?,
    val warnings: List<QimenActionItem>?
)
