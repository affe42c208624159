/*
 * Envelope pairing a status code and optional message with nullable payload data.
 */
package com.evvorio.app.domain.model

data class SpouseStarResponse(
    val code: Int,
    val message: String?,
    val data: SpouseStarData?
)
