/*
 * Bundles optional guidance text: primary door and star with their reasons, key positions, an
 * interpretation guide, and suitable and avoid notes.
 */
package com.evvorio.app.data

/**
 * Every field defaults to null, so a caller may set any subset of them.
 */
data class QimenGuidance(
    val primaryDoor: String? = null,
    val primaryStar: String? = null,
    val keyPositions: List<String>? = null,
    val doorReason: String? = null,
    val starReason: String? = null,
    val interpretationGuide: String? = null,
    val suitable: String? = null,
    val avoid: String? = null
)
