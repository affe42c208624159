package com.evvorio.app.data

import com.evvorio.app.domain.model.SpouseStarDiaoHouData
import com.evvorio.app.domain.model.SpouseStarUniquenessData

/**
 * 感情/婚恋数据内容
 */
data class LoveMarriageData(
    val category: String?,
    val gender: String?,
    val dayMaster: LoveDayMaster?,
    val currentYear: LoveCurrentPeriod?,
    val currentMonth: LoveCurrentPeriod?,
    val taohuaAnalysis: TaohuaAnalysis?,
    val wealthPowerAnalysis: WealthPowerAnalysis?,
    val spouseStarUniqueness: SpouseStarUniquenessData?,
    val spouseStarDiaoHou: SpouseStarDiaoHouData?,
    val summary: LoveMarriageSummary?
)
