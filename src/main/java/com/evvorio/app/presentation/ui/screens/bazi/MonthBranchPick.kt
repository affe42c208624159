package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

import com.evvorio.app.domain.model.enums.BranchType
import com.evvorio.app.domain.model.enums.StemType

/**
 * 选择月柱地支：已选天干阴阳与地支不符时清空天干。
 */
internal fun MonthBranchPick(
    monthBranchState: MutableState<BranchType?>,
    monthStemState: MutableState<StemType?>,
): (BranchType) -> Unit = { branch: BranchType ->
    var monthBranch by monthBranchState
    var monthStem by monthStemState
    monthBranch = branch
    if (monthStem?.yinyang != branch.yinyang) monthStem = null
}
