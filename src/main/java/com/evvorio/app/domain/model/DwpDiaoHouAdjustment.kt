package com.evvorio.app.domain.model

/**
 * 調候修正詳情
 */
data class DwpDiaoHouAdjustment(
    val diaoHouLevel: String?,
    val primaryGod: String?,
    val primaryGodElement: String?,
    val totalAdjustment: Int?,
    val interpretation: String?
)
