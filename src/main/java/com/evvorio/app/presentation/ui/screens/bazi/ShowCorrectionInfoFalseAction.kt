/*
 * Hides the correction-info popup when invoked by writing false to the shared holder through
 * setShowCorrectionInfo.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableState

/**
 * 隐藏校正信息弹窗回调
 */
internal class ShowCorrectionInfoFalseAction(
    private val showCorrectionInfoState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() =
        setShowCorrectionInfo(showCorrectionInfoState, false)
}
