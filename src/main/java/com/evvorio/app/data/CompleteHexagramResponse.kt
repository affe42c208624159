package com.evvorio.app.data

/**
 * 易经分析响应数据模型
 */
data class CompleteHexagramResponse(
    val code: Int,
    val message: String?,
    val data: CompleteHexagramData?
)
