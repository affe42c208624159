package com.evvorio.app.data

/** 分页响应 */
data class IChingHistoryPage(
    val records: List<IChingHistoryRecord>,
    val total: Int,
    val page: Int,
    val size: Int,
    val totalPages: Int,
)
