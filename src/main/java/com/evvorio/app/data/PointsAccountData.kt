/*
 * Models one user's points account, splitting the balance into total, available and frozen
 * amounts, with the current level and progress toward the next.
 */
package com.evvorio.app.data

data class PointsAccountData(
    val id: Long = 0,
    val userId: Long = 0,
    val totalPoints: Int = 0,
    val availablePoints: Int = 0,
    val frozenPoints: Int = 0,
    val lifetimePoints: Int = 0,
    val level: Int = 1,
    val levelName: String? = null,
    val nextLevelName: String? = null,
    val nextLevelMinPoints: Int? = null,
    val pointsToNextLevel: Int? = null,
    val lastTransactionTime: String? = null,
    val createdAt: String? = null
)
