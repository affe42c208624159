/*
 * Immutable value grouping one chart's four pillars, its day master stem, ten-god list and
 * five-element balance.
 */
package com.evvorio.app.domain.model

import com.evvorio.app.domain.model.enums.TenGod

data class BaziChart(
    val yearPillar: Pillar,
    val monthPillar: Pillar,
    val dayPillar: Pillar,
    val hourPillar: Pillar,
    val dayMaster: Stem,
    val tenGods: List<TenGod>,
    val fiveElements: FiveElementsBalance,
    val dayunData: DayunData? = null,
    val shenShaResult: ShenShaResult? = null
)
