package com.evvorio.app.domain.model

/**
 * Holds the 值符 star and 值使 door, each with description, fortune and palace; all fields nullable.
 */
data class ZhiFuZhiShiInfo(
    val zhiFuStar: String?,           // 值符星
    val zhiFuStarDesc: String?,       // 值符星描述
    val zhiFuFortune: String?,        // 值符星吉凶
    val zhiFuPalace: String?,         // 值符所在宫位
    val zhiShiDoor: String?,          // 值使门
    val zhiShiDoorDesc: String?,      // 值使门描述
    val zhiShiFortune: String?,       // 值使门吉凶
    val zhiShiPalace: String?         // 值使所在宫位
)
