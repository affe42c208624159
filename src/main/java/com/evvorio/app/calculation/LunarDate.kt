/*
 * Holds a lunar year, month, day and leap-month flag, rendered as a Chinese date string.
 */
package com.evvorio.app.calculation

/**
 * 农历日期数据类
 */
data class LunarDate(
    val year: Int,
    val month: Int,
    val day: Int,
    val isLeapMonth: Boolean = false
) {
    override fun toString(): String {
        val leapStr = if (isLeapMonth) "闰" else ""
        return "农历${year}年${leapStr}${month}月${day}日"
    }
}
