/*
 * Supplies the Turtle group's layout data in the same shape as TigerAsterismData: seven mansions
 * at orbitalDeg 270 to 352, a Milky Way polyline, and a 272-day season window.
 */
package com.evvorio.app.domain.utils

object TurtleAsterismData : SiXiangAsterismData {
    override val siXiang = SiXiang.TURTLE

    override val mansions = listOf(
        AsterismMansion("斗", "斗木獬", "玄武首", orbitalDeg = 270.0, yPct = -6.0, glowIntensity = 2.0f, symbolChar = "✦"),
        AsterismMansion("牛", "牛金牛", "玄武颈", orbitalDeg = 294.0, yPct = 8.0, glowIntensity = 3.0f, symbolChar = "✦"),
        AsterismMansion("女", "女土蝠", "玄武胸", orbitalDeg = 302.0, yPct = -2.0, glowIntensity = 3.5f, symbolChar = "✦"),
        AsterismMansion("虚", "虚日鼠", "玄武腹", orbitalDeg = 310.0, yPct = 5.0, glowIntensity = 3.5f, symbolChar = "✦"),
        AsterismMansion("危", "危月燕", "玄武背", orbitalDeg = 318.0, yPct = -8.0, glowIntensity = 2.5f, symbolChar = "✦"),
        AsterismMansion("室", "室火猪", "玄武翼", orbitalDeg = 336.0, yPct = 10.0, glowIntensity = 2.5f, symbolChar = "✦"),
        AsterismMansion("壁", "壁水\u3e84", "玄武尾", orbitalDeg = 352.0, yPct = -4.0, glowIntensity = 3.0f, symbolChar = "✦")
    )

    /**
     * x values run from 258 to 362, reaching beyond 360 and past the last mansion at 352.
     */
    override val milkyWayPath = listOf(
        Pair(258.0, -12.0), Pair(268.0, -8.0), Pair(278.0, 2.0),
        Pair(292.0, 10.0), Pair(308.0, 6.0), Pair(322.0, -2.0),
        Pair(338.0, -10.0), Pair(350.0, -16.0), Pair(362.0, -12.0)
    )

    /**
     * Day 152 is 1 June in a non-leap year, after the 151 days of January to May.
     */
    override val seasonStartDay = 152 // 6/1
    override val seasonLengthDays = 272
}
