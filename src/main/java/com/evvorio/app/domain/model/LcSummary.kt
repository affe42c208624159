package com.evvorio.app.domain.model

/**
 * 流月-大运冲突总分析
 */
data class LcSummary(
    val totalFanyinCount: Int?,
    val totalFuyinCount: Int?,
    val totalDoubleLiuheCount: Int?,
    val worstConflictDayun: String?,
    val worstConflictCount: Int?,
    val mostHarmoniousDayun: String?,
    val mostHarmoniousCount: Int?,
    val overallSuggestion: String?
)
