/*
 * Holds a list of per-dayun analyses, two totals and a summary, all nullable.
 */
package com.evvorio.app.domain.model

data class DynamicBaziData(
    val dayunAnalysis: List<DynamicDayunAnalysis>?,
    val totalXingChongHeHai: Int?,
    val totalShenSha: Int?,
    val summary: String?
)
