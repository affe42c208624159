/*
 * Describes the twelve two-hour periods with display names and clock ranges, and maps each to the
 * hour that starts it for requests. apiTime fixes the minute at 30 so the sent time falls inside
 * the period, for example 子 sends 23:30:00 within 23:00-01:00.
 */
package com.evvorio.app.presentation.ui.screens.zeri

/**
 * 时辰数据
 * @param name 名称（如"子"）
 * @param clockRange 时钟范围（如"23:00-01:00"）
 * @param apiHour API调用用的小时值（选中该时辰内时间点传递的小时）
 */
data class HourPeriod(
    val name: String,
    val clockRange: String,
    val apiHour: Int
) {
    /** API时间格式（如"15:30:00"），统一使用该小时的30分 */
    val apiTime: String
        get() = "%02d:30:00".format(apiHour)

    /**
     * The list starts at 子 with hour 23, so apiHour is not ascending by index: index 0 is 23, then
     * 1, 3 … 21.
     */
    companion object {
        /** 12个时辰完整定义（静态，不变） */
        val ALL = listOf(
            HourPeriod("子", "23:00-01:00", 23),
            HourPeriod("丑", "01:00-03:00", 1),
            HourPeriod("寅", "03:00-05:00", 3),
            HourPeriod("卯", "05:00-07:00", 5),
            HourPeriod("辰", "07:00-09:00", 7),
            HourPeriod("巳", "09:00-11:00", 9),
            HourPeriod("午", "11:00-13:00", 11),
            HourPeriod("未", "13:00-15:00", 13),
            HourPeriod("申", "15:00-17:00", 15),
            HourPeriod("酉", "17:00-19:00", 17),
            HourPeriod("戌", "19:00-21:00", 19),
            HourPeriod("亥", "21:00-23:00", 21)
        )
    }
}
