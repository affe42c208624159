/*
 * Closes a timed-out calculation exactly as the error case does, differing only in the message
 * shown.
 */
package com.evvorio.app.presentation.ui.screens.wenshi

// 释义：推演超时时的收尾更新。
class DangxiaTimeoutUpdate(
    private val viewModel: WenshiViewModel
) {
    // 推演长时间未返回：关闭加载、重置仪式阶段并显示超时文案。
    operator fun invoke() {
        viewModel.isDangxiaCalculating = false
        viewModel.ritualPhase = 0
        viewModel.dangxiaErrorMessage = "推演超时，请检查网络后重试"
    }
}
