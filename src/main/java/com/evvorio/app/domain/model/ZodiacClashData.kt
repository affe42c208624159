package com.evvorio.app.domain.model

/**
 * 生肖冲害刑日数据
 */
data class ZodiacClashData(
    val clashDays: List<ZodiacClashDay>?,    // 冲日
    val harmDays: List<ZodiacClashDay>?,     // 害日
    val punishDays: List<ZodiacClashDay>?,   // 刑日
    val totalClashDays: Int?,
    val totalHarmDays: Int?,
    val totalPunishDays: Int?,
    val summary: String?
)
