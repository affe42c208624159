/*
 * Wraps a pattern result with a status code, message and optional timestamp.
 */
package com.evvorio.app.domain.model

data class BaziPatternResponse(
    val code: Int,
    val message: String?,
    val data: BaziPatternResult?,
    val timestamp: String? = null
)
