package com.evvorio.app.domain.model

/**
 * 沖刑害分析詳情
 */
data class DwpClashPunishmentAnalysis(
    val clashDetails: List<String>?,
    val punishDetails: List<String>?,
    val harmDetails: List<String>?,
    val clashScore: Int?,
    val punishScore: Int?,
    val harmScore: Int?,
    val clashTargetRoot: Boolean?,
    val totalScore: Int?,
    val interpretation: String?
)
