package com.evvorio.app.domain.model

import com.evvorio.app.domain.model.enums.BranchType
import com.evvorio.app.domain.model.enums.StemType

/**
 * 六壬结果
 */
data class LiurenChart(
    val monthStem: StemType,
    val monthBranch: BranchType,
    val dayStem: StemType,
    val dayBranch: BranchType,
    val sixLines: List<LiurenLine>,
    val mainPalace: Int,
    val interpretation: String
)
