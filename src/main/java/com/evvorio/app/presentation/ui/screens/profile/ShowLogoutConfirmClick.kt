package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.runtime.MutableState

/**
 * 显示退出登录确认对话框的 onClick 回调
 * [浅模块] 将状态写入逻辑转化为单一 onClick 回调
 */
internal class ShowLogoutConfirmClick(
    private val showLogoutConfirmDelegate: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Only sets the flag to true; nothing here resets it or logs out.
        showLogoutConfirmDelegate.value = true
    }
}
