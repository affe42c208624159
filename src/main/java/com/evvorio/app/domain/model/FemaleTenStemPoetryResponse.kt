package com.evvorio.app.domain.model

/**
 * 女性十天干诗歌 - 响应
 */
data class FemaleTenStemPoetryResponse(
    val code: Int,
    val message: String?,
    val data: FemaleTenStemPoetryData?
)
