/*
 * Holds one immutable record of combined results; every property is nullable and defaults to null,
 * so callers may fill any subset of the groups and leave the rest unset.
 */
package com.evvorio.app.data

/**
 * As a data class it compares by value and offers copy(), so one field can be added later, for
 * example copy(suggestedDate = ...), while every other value is kept.
 */
data class CombinedSummaryData(
    val semanticResult: SemanticResult? = null,
    // 奇门
    val qimenScore: Int? = null,
    val qimenScoreNorm: Int? = null,
    val qimenLevel: String? = null,
    val qimenVerdict: String? = null,
    // 八字
    val baziScore: Int? = null,
    val baziScoreNorm: Int? = null,
    val baziLevel: String? = null,
    val baziVerdict: String? = null,
    val dayMaster: String? = null,
    val dayMasterStrength: String? = null,
    val usefulGod: String? = null,
    // 综合
    val overallScore: Int? = null,
    val overallLevel: String? = null,
    val agreement: String? = null,
    val crossAnalysis: String? = null,
    val actionAdvice: String? = null,
    // 进阶数据
    val elementCrossScore: Int? = null,
    val elementCrossDesc: String? = null,
    val yongShenLinkageDesc: String? = null,
    val diaoHouElement: String? = null,
    val diaoHouScore: Int? = null,
    val diaoHouDesc: String? = null,
    val liuyueStemBranch: String? = null,
    val liuriStemBranch: String? = null,
    // 精确日期
    val suggestedDate: String? = null,
    val suggestedDateScore: Int? = null,
    val suggestedDateReason: String? = null
)
