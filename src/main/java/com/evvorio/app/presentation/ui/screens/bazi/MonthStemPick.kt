package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

import com.evvorio.app.domain.model.enums.BranchType
import com.evvorio.app.domain.model.enums.StemType

/**
 * 选择月柱天干：已选地支阴阳与天干不符时清空地支。
 */
internal fun MonthStemPick(
    monthStemState: MutableState<StemType?>,
    monthBranchState: MutableState<BranchType?>,
): (StemType) -> Unit = { stem: StemType ->
    var monthStem by monthStemState
    var monthBranch by monthBranchState
    monthStem = stem
    if (monthBranch?.yinyang != stem.yinyang) monthBranch = null
}
