package com.evvorio.app.domain.model

/**
 * 大运刑冲合害统计
 */
data class XingChongHeHaiDayunStat(
    val dayunName: String,         // 大运名称（如甲申）
    val dayunIndex: Int,           // 大运索引
    val startAge: Int,             // 起运年龄
    val endAge: Int,               // 结束年龄
    val totalMatches: Int,         // 总匹配数
    val sanXingCount: Int,         // 三刑数量
    val ziXingCount: Int,          // 自刑数量
    val liuChongCount: Int,        // 六冲数量
    val liuHeCount: Int,           // 六合数量
    val matches: List<XingChongHeHaiMatch>? = null
)
