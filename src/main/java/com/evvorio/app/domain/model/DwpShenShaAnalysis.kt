/*
 * Pairs auspicious and inauspicious spirit lists with their scores; every field is nullable.
 */
package com.evvorio.app.domain.model

data class DwpShenShaAnalysis(
    val auspiciousSpirits: List<String>?,
    val inauspiciousSpirits: List<String>?,
    val auspiciousScore: Int?,
    val inauspiciousScore: Int?,
    val interpretation: String?
)
