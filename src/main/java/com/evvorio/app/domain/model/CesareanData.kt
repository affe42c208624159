/*
 * Groups candidate cesarean options with how many were analyzed and a note; every field may be
 * null.
 */
package com.evvorio.app.domain.model

data class CesareanData(
    val bestOptions: List<CesareanOption>?,
    val totalAnalyzed: Int?,
    val analysisNote: String?
)
