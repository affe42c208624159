/*
 * Wraps a reading with a numeric code and an optional message.
 */
package com.evvorio.app.domain.model

/**
 * Both data and message may be null.
 */
data class FortuneAnalysisResponse(
    val code: Int,
    val message: String?,
    val data: FortuneAnalysisData?
)
