/*
 * Describes one time slot by date and hour branch, with its score and level. baseScore and
 * yongShenScore default to zero, and the optional palace, star, door and reason fields default to
 * null.
 */
package com.evvorio.app.data

data class BestTimingSlot(
    val date: String,
    val hourBranch: String,
    val timeRange: String,
    val score: Int,
    val baseScore: Int = 0,
    val yongShenScore: Int = 0,
    val yongShenPalace: String? = null,
    val level: String,
    val zhiFuStar: String? = null,
    val zhiShiDoor: String? = null,
    val bestPalace: String? = null,
    val reason: String? = null
)
