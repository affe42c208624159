package com.evvorio.app.data

/**
 * 历史记录项
 */
data class IChingHistoryRecord(
    val id: Int,
    val userId: Int,
    val question: String,
    val upperTrigram: String,
    val lowerTrigram: String,
    val movingYaoPosition: Int?,
    val hexagramNumber: Int,
    val hexagramName: String,
    val judgment: String,
    val movingYaoText: String?,
    val remark: String?,
    val savedAt: String,
    val createdAt: String
)
