/*
 * Carries a status code, an optional message and optional zodiac clash data, any of which may be
 * absent.
 */
package com.evvorio.app.domain.model

data class ZodiacClashResponse(
    val code: Int,
    val message: String?,
    val data: ZodiacClashData?
)
