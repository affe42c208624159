package com.evvorio.app.domain.model

/**
 * 大运综合评分分析
 */
data class DwpDayunAnalysis(
    // 大运基本信息
    val dayunIndex: Int?,
    val dayunName: String?,
    val startAge: Int?,
    val endAge: Int?,
    val dayunStem: String?,
    val dayunBranch: String?,
    val dayunBranchElement: String?,
    // 地支旺衰与天干十神评分
    val branchStrength: String?,
    val branchStrengthScore: Int?,
    val dayunStemTenGod: String?,
    val dayunStemTenGodEffect: String?,
    val dayunStemTenGodScore: Int?,
    // 流年表现与扶抑
    val liunianAnalyses: List<DwpLiunianAnalysis>?,
    val liunianAvgScore: Int?,
    val supportingTenGods: List<DwpSupportingTenGod>?,
    val supportingScore: Int?,
    val restrainingTenGods: List<DwpRestrainingTenGod>?,
    val restrainingScore: Int?,
    // 调候
    val diaoHouAdjustment: DwpDiaoHouAdjustment?,
    val diaoHouBaseScore: Int?,
    // 神煞评估
    val shenShaAnalysis: DwpShenShaAnalysis?,
    val shenShaScore: Int?,
    // 合化互动
    val heHuaAnalysis: DwpHeHuaAnalysis?,
    val heHuaScore: Int?,
    // 十二长生评估
    val lifeStageAnalysis: DwpLifeStageAnalysis?,
    val lifeStageScore: Int?,
    // 刑冲评估
    val clashPunishmentAnalysis: DwpClashPunishmentAnalysis?,
    val clashPunishmentScore: Int?,
    // 前半/后半
    val firstHalfScore: Int?,
    val secondHalfScore: Int?,
    // 总分
    val totalScore: Int?,
    val scoreLevel: String?,
    val interpretation: String?,
)
