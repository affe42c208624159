/*
 * Maps clock hours to the twelve two-hour 时辰 periods and back. Index 0 is 子, which covers 23:00
 * and 00:00, so it starts at hour 23 of the previous day.
 */
package com.evvorio.app.domain.utils

/**
 * 时辰工具
 */
object ShiChenUtils {
    private val names = listOf("子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥")

    /**
     * Indices outside 0..11 fall back to 子.
     */
    fun getShiChenName(shiChenIndex: Int): String =
        names.getOrElse(shiChenIndex) { names[0] }

    fun formatChineseHour(hour: Int): String {
        val idx = getShiChenIndex(hour)
        return "${getShiChenName(idx)}时"
    }

    /**
     * Hours outside 0..23 fall back to 0. Example: hour 14 gives 7, which formatChineseHour shows
     * as 未时.
     */
    fun getShiChenIndex(hour: Int): Int = when (hour) {
        in 23..23, 0 -> 0  // 子时
        in 1..2 -> 1       // 丑时
        in 3..4 -> 2       // 寅时
        in 5..6 -> 3       // 卯时
        in 7..8 -> 4       // 辰时
        in 9..10 -> 5      // 巳时
        in 11..12 -> 6     // 午时
        in 13..14 -> 7     // 未时
        in 15..16 -> 8     // 申时
        in 17..18 -> 9     // 酉时
        in 19..20 -> 10    // 戌时
        in 21..22 -> 11    // 亥时
        else -> 0
    }

    fun getShiChenStartHour(shiChenIndex: Int): Int = when (shiChenIndex) {
        0 -> 23; 1 -> 1; 2 -> 3; 3 -> 5; 4 -> 7; 5 -> 9
        6 -> 11; 7 -> 13; 8 -> 15; 9 -> 17; 10 -> 19; 11 -> 21
        else -> 23
    }
}
