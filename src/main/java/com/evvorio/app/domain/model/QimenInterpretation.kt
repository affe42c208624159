/*
 * Groups one chart interpretation's label, yin-yang text, pattern number, fly direction and nested
 * analysis results, with every field nullable.
 */
package com.evvorio.app.domain.model

data class QimenInterpretation(
    val chartLabel: String?,
    val yinYangDesc: String?,
    val pattern: Int?,
    val flyDirection: String?,
    val zhiFuZhiShi: ZhiFuZhiShiInfo?,
    val palaceAnalyses: List<PalaceAnalysis>?,
    val auspiciousSummary: AuspiciousSummary?,
    val bestPalace: BestPalace?,
    val overallVerdict: OverallVerdict?
)
