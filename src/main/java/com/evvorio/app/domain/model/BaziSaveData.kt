package com.evvorio.app.domain.model

/**
 * What POST /bazi/save returns for a stored chart: its record id and a message to show.
 */
data class BaziSaveData(
    val recordId: Long?,
    val message: String?
)
