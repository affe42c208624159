package com.evvorio.app.domain.model

/**
 * 八字格局分析请求
 */
data class BaziPatternRequest(
    val birthDate: String,
    val birthTime: String
)
