package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

import com.evvorio.app.domain.model.enums.BranchType
import com.evvorio.app.domain.model.enums.StemType

/**
 * 选择日柱地支：已选天干阴阳与地支不符时清空天干。
 */
internal fun DayBranchPick(
    dayBranchState: MutableState<BranchType?>,
    dayStemState: MutableState<StemType?>,
): (BranchType) -> Unit = { branch: BranchType ->
    var dayBranch by dayBranchState
    var dayStem by dayStemState
    dayBranch = branch
    if (dayStem?.yinyang != branch.yinyang) dayStem = null
}
