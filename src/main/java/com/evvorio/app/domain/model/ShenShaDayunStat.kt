package com.evvorio.app.domain.model

/**
 * 神煞大运统计 (Shen Sha Dayun Stat)
 *
 * 用于按大运阶段统计神煞分布。
 */
data class ShenShaDayunStat(
    val dayunName: String,              // 大运名称，如"戊戌"
    val dayunIndex: Int,                // 大运索引
    val startAge: Int,                  // 开始年龄
    val endAge: Int,                    // 结束年龄
    val totalShenSha: Int,              // 总神煞数量
    val taohuaCount: Int,               // 桃花数量
    val tianyiCount: Int,               // 天乙贵人数量
    val yuedeCount: Int,                // 月德数量
    val tiandeCount: Int,               // 天德数量
    val yimaCount: Int,                 // 驿马数量
    val wenchangCount: Int,             // 文昌数量
    val matches: List<ShenShaTimelineMatch>? = null  // 该大运阶段的神煞匹配
)
