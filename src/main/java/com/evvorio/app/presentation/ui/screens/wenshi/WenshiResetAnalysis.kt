/*
 * Waits 350 ms, shorter than the 450 ms scroll, then resets the analysis and clears the resetting
 * flag.
 */
package com.evvorio.app.presentation.ui.screens.wenshi

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/** 延迟后重置分析，并结束重置状态 */
internal suspend fun wenshiResetAnalysis(vm: WenshiViewModel, resetting: MutableState<Boolean>) {
    delay(350L)
    vm.resetDangxiaAnalysis()
    resetting.value = false
}
