package com.evvorio.app.data

import com.evvorio.app.domain.utils.MoonPhaseCalculator

/**
 * 出生星曜叙事。
 */
data class BirthCelestialNarrative(
    /** 主标题 */
    val headline: String,
    /** 出生时间显示 */
    val dateDisplay: String,

    // ── 月相 ──
    /** 月相枚举 */
    val moonPhase: MoonPhaseCalculator.MoonPhase,
    /** 月龄 (天) */
    val moonAge: Double,
    /** 月相叙事描述 */
    val moonDescription: String,

    // ── 二十八宿 ──
    /** 当日主宿 */
    val dominantMansion: String,
    /** 宿所对应身体部位 */
    val mansionBodyPart: String,
    /** 主宿索引 */
    val dominantIndex: Int,
    /** 该宿是否没（true=没 false=浮） */
    val submerged: Boolean,
    /** 各宿能见度 */
    val visibility: List<Double>,

    // ── 星象运势 ──
    /** 运势叙事 */
    val starDescription: String,

    // ── 诗意总结 ──
    /** 诗意总结 */
    val poeticSummary: String,

    // ── 四柱 ──
    /** 年柱 */
    val yearPillar: String,
    /** 月柱 */
    val monthPillar: String,
    /** 日柱 */
    val dayPillar: String,
    /** 节气 */
    val solarTerm: String?,
    /** 季节前缀 */
    val seasonPrefix: String,
    /** 宿所属五行 */
    val mansionElement: String
)
