/*
 * Holds one dayun's shenSha statistics: a total, six per-kind counts and the match list, each
 * nullable.
 */
package com.evvorio.app.domain.model

data class DynamicShenShaDayunStat(
    val dayunIndex: Int?,
    val dayunName: String?,
    val startAge: Int?,
    val endAge: Int?,
    val totalShenSha: Int?,
    val taohuaCount: Int?,
    val tianyiCount: Int?,
    val yuedeCount: Int?,
    val tiandeCount: Int?,
    val yimaCount: Int?,
    val wenchangCount: Int?,
    val matches: List<DynamicShenShaMatch>?,
)
