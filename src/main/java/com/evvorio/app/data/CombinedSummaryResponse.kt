package com.evvorio.app.data

/**
 * 统一八字+易经接口响应数据模型
 */
data class CombinedSummaryResponse(
    val code: Int,
    val message: String?,
    val data: CombinedSummaryData?
)
