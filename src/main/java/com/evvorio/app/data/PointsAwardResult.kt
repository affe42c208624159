package com.evvorio.app.data

/**
 * Defaults let a result be built from success alone.
 */
data class PointsAwardResult(
    val success: Boolean,
    val points: Int = 0,
    val message: String? = null
)
