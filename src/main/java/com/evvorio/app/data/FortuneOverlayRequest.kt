package com.evvorio.app.data

/** 运势叠加请求 */
data class FortuneOverlayRequest(
    val memberIds: List<Long>,
    val year: Int,
    val analysisType: String = "MONTHLY"
)
