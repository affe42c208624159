package com.evvorio.app.domain.model

/**
 * 三合会局响应
 */
data class SanHeHuiResponse(
    val code: Int,
    val message: String?,
    val data: SanHeHuiResult?,
    val timestamp: String? = null
)
