package com.evvorio.app.domain.model

/**
 * ShenSha (神煞) result - API response format
 */
data class ApiShenShaResult(
    val auspicious: List<ShenShaMapItem>? = null,
    val inauspicious: List<ShenShaMapItem>? = null,
    val shenShaMap: List<ShenShaMapItem>? = null
)
