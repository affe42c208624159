/*
 * Supplies fixed layout data for the Tiger group through SiXiangAsterismData: seven mansions with
 * angle, vertical offset, glow and symbol, a Milky Way polyline, and a season window.
 */
package com.evvorio.app.domain.utils

object TigerAsterismData : SiXiangAsterismData {
    override val siXiang = SiXiang.TIGER

    /**
     * Listed in ascending orbitalDeg, from 15 to 88.
     */
    override val mansions = listOf(
        AsterismMansion("奎", "奎木狼", "虎首", orbitalDeg = 15.0, yPct = 8.0, glowIntensity = 2.0f, symbolChar = "✦"),
        AsterismMansion("娄", "娄金狗", "虎颈", orbitalDeg = 25.0, yPct = -5.0, glowIntensity = 3.0f, symbolChar = "✦"),
        AsterismMansion("胃", "胃土雉", "虎胸", orbitalDeg = 38.0, yPct = 6.0, glowIntensity = 3.0f, symbolChar = "✦"),
        AsterismMansion("昴", "昴日鸡", "虎肩", orbitalDeg = 56.0, yPct = -8.0, glowIntensity = 1.5f, symbolChar = "✦"),
        AsterismMansion("毕", "毕月乌", "虎腹", orbitalDeg = 65.0, yPct = 4.0, glowIntensity = 1.5f, symbolChar = "✦"),
        AsterismMansion("觜", "觜火猴", "虎口", orbitalDeg = 86.0, yPct = -6.0, glowIntensity = 3.5f, symbolChar = "✦"),
        AsterismMansion("参", "参水猿", "虎身", orbitalDeg = 88.0, yPct = 10.0, glowIntensity = 0.5f, symbolChar = "✦")
    )

    /**
     * x values run from 3 to 100, bracketing the mansions' 15 to 88 range.
     */
    override val milkyWayPath = listOf(
        Pair(3.0, -14.0), Pair(12.0, -6.0), Pair(24.0, 2.0),
        Pair(40.0, 8.0), Pair(58.0, 4.0), Pair(72.0, -4.0),
        Pair(84.0, -10.0), Pair(92.0, -6.0), Pair(100.0, -14.0)
    )

    /**
     * Day 244 matches 1 September in a non-leap year, since 243 days precede it.
     */
    override val seasonStartDay = 244 // 9/1 in dayOfYear
    override val seasonLengthDays = 272
}
