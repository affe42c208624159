package com.evvorio.app.data

// ─── 以下为客户端内部模型 ───

data class KarmaHistoryPage(
    val records: List<KarmaRecord>,
    val page: Int,
    val totalPages: Int,
    val totalElements: Long,
    val isLast: Boolean
)
