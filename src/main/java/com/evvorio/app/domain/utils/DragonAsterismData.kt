/*
 * Fixed star data that getSiXiangData returns for SiXiang.DRAGON, laid out like the Bird data,
 * plus a birthday lookup.
 */
package com.evvorio.app.domain.utils

/**
 * Azure Dragon (东方青龙) Data.
 * The 7 Mansions of the Azure Dragon.
 */
object DragonAsterismData : SiXiangAsterismData {
    override val siXiang = SiXiang.DRAGON
    /**
     * Kept in rising orbitalDeg order, 180 to 268, about 15 degrees apart.
     */
    override val mansions = listOf(
        AsterismMansion("角", "角木蛟", "龙角", 180.0, -10.0, 1.0f, "✦"),
        AsterismMansion("亢", "亢金龙", "龙颈", 195.0, 12.0, 2.5f, "✦"),
        AsterismMansion("氐", "氐土貉", "龙胸", 209.0, 5.0, 2.5f, "✦"),
        AsterismMansion("房", "房日兔", "龙腹", 223.0, -5.0, 2.5f, "✦"),
        AsterismMansion("心", "心月狐", "龙心", 238.0, -3.0, 1.0f, "✦"),
        AsterismMansion("尾", "尾火虎", "龙尾", 253.0, 8.0, 2.0f, "✦"),
        AsterismMansion("箕", "箕水豹", "龙尾末", 268.0, -12.0, 2.5f, "✦")
    )
    override val milkyWayPath = listOf(
        165.0 to -15.0, 178.0 to -8.0, 190.0 to -2.0, 205.0 to 8.0, 220.0 to 12.0, 
        235.0 to 8.0, 250.0 to 0.0, 265.0 to -10.0, 280.0 to -18.0
    )
    
    /**
     * Day 35 plus 290 is 325, within 365, so this season does not wrap into the next year.
     */
    override val seasonStartDay = 35
    override val seasonLengthDays = 290

    /**
     * Passes the day unchanged to getVisibilityForDay.
     */
    fun getVisibilityForBirthday(dayOfYear: Int): List<Double> {
        return getVisibilityForDay(dayOfYear)
    }
}
