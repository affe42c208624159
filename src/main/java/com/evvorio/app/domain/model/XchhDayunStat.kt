package com.evvorio.app.domain.model

/**
 * 十年大运刑冲和害 - 大运统计
 */
data class XchhDayunStat(
    val dayunIndex: Int?,
    val dayunName: String?,
    val startAge: Int?,
    val endAge: Int?,
    val totalMatches: Int?,
    val sanXingCount: Int?,
    val ziXingCount: Int?,
    val liuChongCount: Int?,
    val liuHeCount: Int?,
    val matches: List<XchhMatch>?
)
