package com.evvorio.app.domain.model

/**
 * 配偶星（六亲·財星/官星婚恋解读）数据。
 */
data class SpouseStarData(
    val dayMaster: DwpDayMaster?,
    val gender: String?,
    val analysisType: String?,
    val spouseStarElement: String?,
    val selfAnalysis: LqSelfAnalysis?,
    val dayunGraveAnalysis: LqDayunGrave?,
    val overallEvaluation: LqOverallEval?,
    // 女命天干诗
    val femalePoetry: FemaleTenStemPoetryData? = null,
    // 配偶星唯一性
    val spouseStarUniqueness: SpouseStarUniquenessData? = null,
    // 配偶星调候用神建议
    val spouseStarDiaoHou: SpouseStarDiaoHouData? = null,
    // 婚恋摘要
    val loveMarriageSummary: LoveMarriageSummaryData? = null,
    // 财星强弱标记
    val wealthStrengthFlags: WealthStrengthFlags? = null
)
