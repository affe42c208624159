/*
 * Defines the star-map data for one SiXiang: its mansions, a Milky Way polyline and a season
 * window, which the default getVisibilityForDay passes to gaussianVisibility.
 */
package com.evvorio.app.domain.utils

/**
 * 四象星图数据源接口
 */
interface SiXiangAsterismData {
    val siXiang: SiXiang
    val mansions: List<AsterismMansion>
    val milkyWayPath: List<Pair<Double, Double>>
    val seasonStartDay: Int
    val seasonLengthDays: Int

    /**
     * 计算当日各星宿的可见度（可选实现）
     * 默认实现使用结构化季节数据 seasonStartDay + seasonLengthDays
     */
    fun getVisibilityForDay(dayOfYear: Int): List<Double> =
        gaussianVisibility(dayOfYear, mansions.size, seasonStartDay, seasonLengthDays)
}
