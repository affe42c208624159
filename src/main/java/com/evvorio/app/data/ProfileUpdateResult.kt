package com.evvorio.app.data

/**
 * Result of PUT /users/me: the saved profile and the points the update earned.
 */
data class ProfileUpdateResult(
    val profile: UserProfileDetail,
    val pointsAward: PointsAwardResult
)
