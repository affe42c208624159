/*
 * Hides the points-history dialog by setting its shared visibility flag to false; repeated calls
 * change nothing further.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.runtime.MutableState

/**
 * 积分历史弹窗隐藏动作（showPointsHistory=false）。
 */
class ProfileHidePointsHistoryAction internal constructor(
    private val showPointsHistoryState: MutableState<Boolean>
) : (() -> Unit) {
    override fun invoke() {
        showPointsHistoryState.value = false
    }
}
