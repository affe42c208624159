package com.evvorio.app.domain.model

/**
 * Every field is nullable, so a palace may arrive with any part missing; nothing here checks the
 * values.
 */
data class QimenPalaceRaw(
    val position: String?,        // 宫位
    val tianPanStem: String?,     // 天盘干
    val diPanStem: String?,       // 地盘干
    val door: String?,            // 门
    val star: String?,            // 星
    val spirit: String?,          // 神
    val element: String?,         // 五行
    val kong: Boolean?,           // 是否空亡
    val ma: Boolean?,             // 是否驿马
    val rest: String?             // 其他信息
)
