package com.evvorio.app.domain.model

/**
 * 八字计算 API 的完整响应结构
 */
data class BaziCalculateApiResponse(
    val code: Int = 0,
    val message: String? = null,
    val data: BaziCalculateApiData? = null,
    val pointsEarned: Long? = null,
    val pointsMessage: String? = null
)
