package com.evvorio.app.domain.model

/**
 * Envelope of POST /bazi/reverse-lookup.
 */
data class BaziReverseLookupResponse(
    val code: Int?,
    val message: String?,
    val data: BaziReverseLookupData?
)
