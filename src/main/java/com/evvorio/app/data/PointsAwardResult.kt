package com.evvorio.app.data

/**
 * Defaults let a result be built from success alone.
 */
data class PointsAwardResult(
    val success: Boolean,
    val pointsEarned: Int = 0,
    val pointsMessage: String? = null
) {
    /** The points earned, as the screens read them. */
    val points: Int get() = pointsEarned

    /** The server's points message, as the screens read it. */
    val message: String? get() = pointsMessage
}
