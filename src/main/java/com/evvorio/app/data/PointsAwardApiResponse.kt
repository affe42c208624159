/*
 * Holds a points award response; every field is nullable, including pointsEarned.
 */
package com.evvorio.app.data

data class PointsAwardApiResponse(
    val code: Int?,
    val message: String?,
    val data: String?,
    val pointsEarned: Long?,
    val pointsMessage: String?
)
