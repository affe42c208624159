/*
 * Holds nullable counts per relation kind, an overall total, and optional per-dayun statistics.
 */
package com.evvorio.app.domain.model

data class DynamicXingChongHeHaiResult(
    val totalMatches: Int?,
    val sanXingCount: Int?,
    val ziXingCount: Int?,
    val liuChongCount: Int?,
    val liuHeCount: Int?,
    val dayunStats: List<com.evvorio.app.domain.model.XchhDayunStat>?
)
