/*
 * Handles a tap on an hour-pillar stem: it stores the stem and clears the chosen hour branch
 * unless the two share the same yinyang, so the pair stays consistent.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableState
import com.evvorio.app.domain.model.enums.BranchType
import com.evvorio.app.domain.model.enums.StemType

/** 时柱天干点击：更新 [hourStem]，并在阴阳不同时清空 [hourBranch]。 */
private class BaziReverseLookupHourStemAction(
    private val hourStem: MutableState<StemType?>,
    private val hourBranch: MutableState<BranchType?>,
) : (StemType) -> Unit {
    override fun invoke(s: StemType) {
        hourStem.value = s
        val branch = hourBranch.value
        // A missing branch gives a null yinyang, which differs from any non-null stem yinyang, so
        // the branch is set to null again.
        if (branch?.yinyang != s.yinyang) {
            hourBranch.value = null
        }
    }
}
