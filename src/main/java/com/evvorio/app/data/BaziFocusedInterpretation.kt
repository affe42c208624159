package com.evvorio.app.data

import com.evvorio.app.domain.model.ShenShaTimelineMatch
import com.evvorio.app.domain.model.XingChongHeHaiMatch

/**
 * 八字聚焦解读数据模型
 */
data class BaziFocusedInterpretation(
    // ---- 问题分类 ----
    val category: String? = null,

    // ---- 时间范围 ----
    val timeScope: String? = null,
    val timeExpression: String? = null,

    // ---- 十神分析 ----
    val primaryTenGod: String? = null,
    val secondaryTenGod: String? = null,
    val focusPillar: String? = null,
    val focusElement: String? = null,
    val tenGodReason: String? = null,

    // ---- 解读引导 ----
    val interpretationGuide: String? = null,

    // ---- 命局核心 ----
    val dayMaster: String? = null,
    val dayMasterElement: String? = null,
    val dayMasterStrength: String? = null,
    val dayMasterStrengthScore: Int? = null,
    val currentStrengthScore: Int? = null,
    val usefulGod: String? = null,
    val harmfulGod: String? = null,

    // ---- 当前年运 ----
    val liunian: String? = null,
    val liuyue: String? = null,
    val dayun: String? = null,
    val currentAge: Int? = null,
    val liuyueTenGod: String? = null,
    val liunianTenGod: String? = null,
    val dayunTenGod: String? = null,

    // ---- 大运评估 ----
    val dayunAssessment: String? = null,
    val yearsToNextDayun: Int? = null,

    // ---- 命局关键数据 ----
    val shenShaMatches: List<ShenShaTimelineMatch>? = null,
    val xchhMatches: List<XingChongHeHaiMatch>? = null,
    val weightedScore: Int? = null,
    val normalizedScore: Int? = null,

    // ---- 简要判断 ----
    val briefSummary: String? = null,

    // ---- 专业判断结论 ----
    val verdict: String? = null
)
