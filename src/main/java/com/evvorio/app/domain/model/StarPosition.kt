package com.evvorio.app.domain.model

/**
 * Every field is nullable; isHidden marks a hidden stem rather than a visible one.
 */
data class StarPosition(
    val position: String?, // 柱位
    val tenGod: String?, // 十神名称
    val stemOrBranch: String?, // 天干或地支名称
    val element: String?, // 五行属性
    val isHidden: Boolean?, // 是否为藏干
    val interpretation: String? // 解读
)
