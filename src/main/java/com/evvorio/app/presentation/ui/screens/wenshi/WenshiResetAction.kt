/*
 * Starts a reset as two concurrent coroutines in the given scope: a scroll back to the top and a
 * delayed analysis reset.
 */
package com.evvorio.app.presentation.ui.screens.wenshi

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class WenshiResetAction(
    private val scope: CoroutineScope,
    private val resetting: MutableState<Boolean>,
    private val scrollState: ScrollState,
    private val vm: WenshiViewModel,
) : () -> Unit {
    override fun invoke() = perform()
    fun perform() {
        // Raised first; wenshiResetAnalysis sets it back to false after the reset.
        resetting.value = true
        // 1) 平滑滚回顶部
        scope.launch { wenshiScrollToTop(scrollState) }
        // 2) 延迟后重置分析
        scope.launch { wenshiResetAnalysis(vm, resetting) }
    }
}
