/*
 * Describes one points level: its minPoints to maxPoints range, display text, and a
 * pointsMultiplier that defaults to 1.0.
 */
package com.evvorio.app.data

data class PointsLevelData(
    val id: Long = 0,
    val level: Int = 1,
    val name: String? = null,
    val title: String? = null,
    val minPoints: Int = 0,
    val maxPoints: Int = 0,
    val icon: String? = null,
    val description: String? = null,
    val privileges: String? = null,
    val pointsMultiplier: Double = 1.0
)
