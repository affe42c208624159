/*
 * Groups one hour's name, range, stem-branch, element, score, advice, two nullable flags and an
 * optional HourRanking list.
 */
package com.evvorio.app.domain.model

data class HourAnalysis(
    val hourName: String?,
    val clockRange: String?,
    val hourStemBranch: String?,
    val hourElement: String?,
    val hourScore: Int?,
    val hourAdvice: String?,
    val wuBuYu: Boolean?,
    val jieLuKongWang: Boolean?,
    val bestHours: List<HourRanking>?
)
