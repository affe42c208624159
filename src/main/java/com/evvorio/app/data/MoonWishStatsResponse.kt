/*
 * Groups wish counts and two rates with an optional currently sealed wish, which may be null.
 */
package com.evvorio.app.data

data class MoonWishStatsResponse(
    val totalWishes: Int,
    val achievedCount: Int,
    val inProgressCount: Int,
    val continuedCount: Int,
    val achievementRate: Double,
    val recentAchievementRate: Double,
    val currentSealed: MoonWishResponse?
)
