package com.evvorio.app.domain.model

/**
 * Complete dayun shenSha data - API response format
 */
data class ApiDayunShenShaData(
    val dayuns: List<ApiDayunWithShenSha>? = null,
    val currentDayunIndex: Int? = null,
    val currentLiunians: List<ApiDayunLiunian>? = null
)
