/*
 * Stores per-category match totals and match details, kept either as one flat list or inside
 * per-dayun stats; fetchMatches reads the flat list first.
 */
package com.evvorio.app.domain.model

/**
 * 神煞流年结果
 */
data class ShenShaTimelineResult(
    val allMatches: List<ShenShaTimelineMatch>? = null,  // 全部匹配列表（为null时由dayunStats中各大运的matches聚合）
    val totalMatches: Int,                 // 总匹配数
    val taohuaTotal: Int,                  // 桃花匹配数
    val tianyiTotal: Int,                  // 天乙贵人匹配数
    val yuedeTotal: Int,                   // 月德匹配数
    val tiandeTotal: Int,                  // 天德匹配数
    val yimaTotal: Int,                    // 驿马匹配数
    val wenchangTotal: Int,                // 文昌匹配数
    val dayunStats: List<ShenShaDayunStat>? = null
) {
    fun fetchMatches(): List<ShenShaTimelineMatch> {
        val primary = allMatches
        // A non-null but empty allMatches still wins, so matches held in dayunStats are then
        // skipped.
        if (primary != null) return primary
        return dayunStats
            ?.flatMap { it.matches.orEmpty() }
            .orEmpty()
    }
}
