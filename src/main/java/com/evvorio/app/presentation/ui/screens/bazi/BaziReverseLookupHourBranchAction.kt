/*
 * Handles a tap on an hour-pillar branch: it stores the branch and clears the chosen hour stem
 * unless the two share the same yinyang, so the pair stays consistent.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableState
import com.evvorio.app.domain.model.enums.BranchType
import com.evvorio.app.domain.model.enums.StemType

/** 时柱地支点击：更新 [hourBranch]，并在阴阳不同时清空 [hourStem]。 */
private class BaziReverseLookupHourBranchAction(
        private val hourBranch: MutableState<BranchType?>,
        private val hourStem: MutableState<StemType?>,
) : (BranchType) -> Unit {
    override fun invoke(b: BranchType) {
        hourBranch.value = b
        val stem = hourStem.value
        // A missing stem gives a null yinyang, which differs from any non-null branch yinyang, so
        // the stem is set to null again.
        if (stem?.yinyang != b.yinyang) {
            hourStem.value = null
        }
    }
}
