/*
 * Shows the correction-info popup when invoked by writing true; the matching false action clears
 * the same holder.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableState

/**
 * 显示校正信息弹窗回调
 */
internal class ShowCorrectionInfoTrueAction(
    private val showCorrectionInfoState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() = setShowCorrectionInfo(showCorrectionInfoState, true)
}
