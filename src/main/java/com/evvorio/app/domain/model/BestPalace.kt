/*
 * Holds one palace result; every field, score included, may be null.
 */
package com.evvorio.app.domain.model

data class BestPalace(
    val palaceName: String?,
    val door: String?,
    val star: String?,
    val suggestion: String?,
    val score: Int?
)
