package com.evvorio.app.data

// ===== 历史记录 DTO =====
data class IChingHistoryResponse(
    val code: Int,
    val message: String?,
    val data: IChingHistoryPage?
)
