/*
 * Immutable record of one supporting ten god, scored by strengthScore; every field may be null.
 */
package com.evvorio.app.domain.model

data class DwpSupportingTenGod(
    val tenGodName: String?,
    val element: String?,
    val count: Int?,
    val strength: String?,
    val strengthScore: Int?,
    val position: String?,
    val interpretation: String?
)
