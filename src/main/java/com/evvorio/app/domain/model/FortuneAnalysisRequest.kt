/*
 * Carries the birth details sent to request a fortune reading.
 */
package com.evvorio.app.domain.model

/**
 * Only targetDate may be omitted; it defaults to null.
 */
data class FortuneAnalysisRequest(
    val birthDate: String,
    val birthTime: String,
    val gender: String,
    val targetDate: String? = null
)
