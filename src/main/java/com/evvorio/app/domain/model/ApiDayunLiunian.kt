package com.evvorio.app.domain.model

/**
 * Liunian with shenSha info - API response format
 */
data class ApiDayunLiunian(
    val year: Int = 0,
    val age: Int = 0,
    val name: String? = null,
    val shenShaMatches: List<DayunShenShaMatch>? = null
)
