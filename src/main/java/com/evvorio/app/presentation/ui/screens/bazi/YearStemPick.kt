package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

import com.evvorio.app.domain.model.enums.BranchType
import com.evvorio.app.domain.model.enums.StemType

/**
 * 选择年柱天干：已选地支阴阳与天干不符时清空地支。
 */
internal fun YearStemPick(
    yearStemState: MutableState<StemType?>,
    yearBranchState: MutableState<BranchType?>,
): (StemType) -> Unit = { stem: StemType ->
    var yearStem by yearStemState
    var yearBranch by yearBranchState
    yearStem = stem
    if (yearBranch?.yinyang != stem.yinyang) yearBranch = null
}
