package com.evvorio.app.domain.model

/**
 * Dayun with shenSha info - API response format
 */
data class ApiDayunWithShenSha(
    val startAge: Int = 0,
    val endAge: Int = 0,
    val index: Int = 0,
    val name: String? = null,
    val ageRange: String? = null,
    val shenShaMatches: List<DayunShenShaMatch>? = null,
    val liunians: List<ApiDayunLiunian>? = null
)
