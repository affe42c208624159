package com.evvorio.app.domain.model

/**
 * 神煞地图项 (ShenShaMapItem)
 */
data class ShenShaMapItem(
    val name: String = "",         // 神煞名称
    val type: String = "",         // 类型：贵人、艺术天赋、智慧才华等
    val description: String = "",  // 描述
    val pillar: String? = null,    // 落哪个柱：年柱、月柱、日柱、时柱
    val auspicious: Boolean = true, // 是否吉星
    val branch: String = "",       // 地支
    val direction: String = ""     // 方位
)
