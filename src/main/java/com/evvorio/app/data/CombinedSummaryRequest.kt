package com.evvorio.app.data

/**
 * 统一八字+易经接口请求数据模型
 */
data class CombinedSummaryRequest(
    val queryText: String,
    val birthDate: String,
    val birthTime: String,
    val male: Boolean? = null,
    val date: String? = null,
    val time: String? = null,
    val confidenceThreshold: Double? = null
)
