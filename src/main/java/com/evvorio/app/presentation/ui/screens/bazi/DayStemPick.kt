package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

import com.evvorio.app.domain.model.enums.BranchType
import com.evvorio.app.domain.model.enums.StemType

/**
 * 选择日柱天干：已选地支阴阳与天干不符时清空地支。
 */
internal fun DayStemPick(
    dayStemState: MutableState<StemType?>,
    dayBranchState: MutableState<BranchType?>,
): (StemType) -> Unit = { stem: StemType ->
    var dayStem by dayStemState
    var dayBranch by dayBranchState
    dayStem = stem
    if (dayBranch?.yinyang != stem.yinyang) dayBranch = null
}
