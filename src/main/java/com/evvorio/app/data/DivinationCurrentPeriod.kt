package com.evvorio.app.data

import com.evvorio.app.domain.model.ShenShaTimelineMatch
import com.evvorio.app.domain.model.XingChongHeHaiMatch

/**
 * 当前大运/流年/流月 + 刑冲合害 + 流年神煞
 */
data class DivinationCurrentPeriod(
    val liuyue: DivinationLiuYue?,
    val currentDayunName: String?,
    val currentDayunIndex: Int?,
    val currentAge: Int?,
    val xchhMatches: List<XingChongHeHaiMatch>?,
    val shenShaMatches: List<ShenShaTimelineMatch>?,
    val liuyueTenGod: String?,
    val liunianTenGod: String?,
    val liunianInfo: String?
)
