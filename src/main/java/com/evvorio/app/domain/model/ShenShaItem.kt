package com.evvorio.app.domain.model

/**
 * 神煞项 (Shen/Sha Item)
 * 区分吉神和凶煞
 */
data class ShenShaItem(
    val category: String?,     // 类别（如：吉神凶煞、口诀真言等）
    val name: String?,         // 名称
    val auspicious: Boolean?,  // 是否吉神
    val description: String?,  // 说明
    val influence: String?,    // 影响（如：主贵人扶助、性格温和等）
)
