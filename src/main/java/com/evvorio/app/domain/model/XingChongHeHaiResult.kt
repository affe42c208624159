/*
 * Holds match counts plus the matches themselves, either flat in allMatches or grouped by dayun in
 * dayunStats; fetchMatches reads either form.
 */
package com.evvorio.app.domain.model

/** 行冲合害动结果（按大运分组格式 - 兼容旧格式） */
data class XingChongHeHaiResult(
    val allMatches: List<XingChongHeHaiMatch>? = null,  // 可空；为空时由 dayunStats 汇总
    val totalMatches: Int,              // 总冲合数
    val sanXingCount: Int,              // 三刑数
    val ziXingCount: Int,               // 自刑数
    val liuChongCount: Int,             // 六冲数
    val liuHeCount: Int,                // 六合数
    val interpretation: String? = null, // 整体解读
    val dayunStats: List<XingChongHeHaiDayunStat>? = null // 按大运分组的统计
) {
    /** 获取所有匹配项（兼容新旧格式） */
    fun fetchMatches(): List<XingChongHeHaiMatch> {
        // A non-null allMatches wins even when empty; null per-dayun lists are skipped.
        return allMatches ?: dayunStats?.flatMap { it.matches ?: emptyList() } ?: emptyList()
    }
}
