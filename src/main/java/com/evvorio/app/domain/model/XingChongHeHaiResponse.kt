/*
 * Wraps an optional XingChongHeHaiResult with a status code, message and timestamp.
 */
package com.evvorio.app.domain.model

data class XingChongHeHaiResponse(
    val code: Int,
    val message: String?,
    val data: XingChongHeHaiResult?,
    val timestamp: String? = null
)
