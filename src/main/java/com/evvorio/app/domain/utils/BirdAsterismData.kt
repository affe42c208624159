/*
 * Fixed star data that getSiXiangData returns for SiXiang.BIRD: seven mansions, a path of
 * coordinate pairs and a season window.
 */
package com.evvorio.app.domain.utils

/**
 * Vermilion Bird (南方朱雀) Data.
 * The 7 Mansions of the Vermilion Bird.
 */
object BirdAsterismData : SiXiangAsterismData {
    override val siXiang = SiXiang.BIRD
    /**
     * Kept in rising orbitalDeg order, 96 to 172.
     */
    override val mansions = listOf(
        AsterismMansion("井", "井木犴", "朱雀首", 96.0, 6.0, 1.5f, "✦"),
        AsterismMansion("鬼", "鬼金羊", "朱雀目", 129.0, -8.0, 4.0f, "✦"),
        AsterismMansion("柳", "柳土獐", "朱雀嘴", 133.0, 4.0, 3.0f, "✦"),
        AsterismMansion("星", "星日马", "朱雀颈", 147.0, -4.0, 1.5f, "✦"),
        AsterismMansion("张", "张月鹿", "朱雀嗉", 155.0, 8.0, 2.0f, "✦"),
        AsterismMansion("翼", "翼火蛇", "朱雀翼", 168.0, -6.0, 3.5f, "✦"),
        AsterismMansion("轸", "轸水蚓", "朱雀尾", 172.0, 2.0, 3.0f, "✦")
    )
    
    override val milkyWayPath = listOf(
        84.0 to -16.0, 94.0 to -8.0, 106.0 to 0.0, 120.0 to 8.0, 138.0 to 4.0, 
        152.0 to -2.0, 164.0 to -8.0, 174.0 to -14.0, 184.0 to -10.0
    )
    
    /**
     * Day 335 plus 273 days passes 365, so the season wraps into the next year, ending at day 243.
     */
    override val seasonStartDay = 335
    override val seasonLengthDays = 273
}
