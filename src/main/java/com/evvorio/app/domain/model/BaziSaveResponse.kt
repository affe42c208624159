package com.evvorio.app.domain.model

/**
 * Envelope of POST /bazi/save.
 */
data class BaziSaveResponse(
    val code: Int?,
    val message: String?,
    val data: BaziSaveData?
)
