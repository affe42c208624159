package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

import com.evvorio.app.domain.model.enums.BranchType
import com.evvorio.app.domain.model.enums.StemType

/**
 * 选择年柱地支：已选天干阴阳与地支不符时清空天干。
 */
internal fun YearBranchPick(
    yearBranchState: MutableState<BranchType?>,
    yearStemState: MutableState<StemType?>,
): (BranchType) -> Unit = { branch: BranchType ->
    var yearBranch by yearBranchState
    var yearStem by yearStemState
    yearBranch = branch
    if (yearStem?.yinyang != branch.yinyang) yearStem = null
}
