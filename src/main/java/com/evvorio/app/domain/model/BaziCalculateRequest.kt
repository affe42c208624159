/*
 * Request body holding birth date, time, gender and optional location for bazi calculation.
 */
package com.evvorio.app.domain.model

/**
 * Location defaults to null, so callers may omit it.
 */
data class BaziCalculateRequest(
    val birthDate: String,
    val birthTime: String,
    val gender: String,
    val location: String? = null
)
