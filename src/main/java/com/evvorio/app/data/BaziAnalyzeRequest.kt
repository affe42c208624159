package com.evvorio.app.data

/**
 * 八字分析请求
 */
data class BaziAnalyzeRequest(
    val queryText: String,
    val birthDate: String,
    val birthTime: String
)
