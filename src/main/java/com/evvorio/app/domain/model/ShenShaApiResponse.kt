package com.evvorio.app.domain.model

/**
 * 后端 API 响应包装类
 */
data class ShenShaApiResponse(
    val code: Int,
    val message: String?,
    val data: ShenShaTimelineResult?,
    val timestamp: String? = null
)
