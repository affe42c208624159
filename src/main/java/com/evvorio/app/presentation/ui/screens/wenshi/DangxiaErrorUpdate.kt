/*
 * Closes a failed calculation by clearing the calculating flag, zeroing the ritual phase and
 * posting an error message.
 */
package com.evvorio.app.presentation.ui.screens.wenshi

// 释义：推演异常时的收尾更新。
class DangxiaErrorUpdate(
    private val viewModel: WenshiViewModel
) {
    // 推演抛错：关闭加载、重置仪式阶段并显示通用错误文案。
    operator fun invoke() {
        viewModel.isDangxiaCalculating = false
        viewModel.ritualPhase = 0
        viewModel.dangxiaErrorMessage = "推演出错，请稍后重试"
    }
}
