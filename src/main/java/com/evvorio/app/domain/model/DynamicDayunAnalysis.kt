/*
 * Bundles one dayun's index, name, age bounds, analyzed pillars, xingChongHeHai and shenSha
 * results; every field is nullable.
 */
package com.evvorio.app.domain.model

data class DynamicDayunAnalysis(
    val dayunIndex: Int?,
    val dayunName: String?,
    val ageRange: String?,
    val startAge: Int?,
    val endAge: Int?,
    val analyzedPillars: List<String>?,
    val xingChongHeHai: DynamicXingChongHeHaiResult?,
    val shenSha: DynamicShenShaResult?,
)
