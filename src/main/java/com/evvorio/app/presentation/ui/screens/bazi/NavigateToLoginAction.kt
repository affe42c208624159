/*
 * Adapts the supplied login-navigation lambda to the callback type; invoking it simply calls
 * onNavigateToLogin.
 */
package com.evvorio.app.presentation.ui.screens.bazi

/**
 * 跳转登录回调
 *
 * @param onNavigateToLogin 跳转登录页面回调
 */
internal class NavigateToLoginAction(
    private val onNavigateToLogin: () -> Unit
) : () -> Unit {
    override fun invoke() = onNavigateToLogin()
}
