package com.evvorio.app.domain.model

/**
 * 八字历史记录响应数据模型
 */
data class BaziHistoryResponse(
    val code: Int,
    val message: String?,
    val data: List<BaziHistoryRecord>?,
    val timestamp: String? = null
)
