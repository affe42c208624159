/*
 * Logs out in a fixed order: app-level cleanup, then the account service's logout, then clearing
 * the shared profile, points and login state, and last navigation to the login screen. invoke
 * suspends, so callers must run it from a coroutine.
 */
package com.evvorio.app.presentation.ui.screens.profile

import android.content.Context
import androidx.compose.runtime.MutableState
import com.evvorio.app.App
import com.evvorio.app.data.AppLogger
import com.evvorio.app.data.AuthService
import com.evvorio.app.data.PointsAccountData
import com.evvorio.app.data.UserProfileDetail

/**
 * 登出操作
 * 封装: App 清理 → 账号登出 → profile置空 → points置空 → loggedIn置false → 导航登录页
 */
internal class LogoutAction(
    private val context: Context,
    private val onNavigateToLogin: () -> Unit,
    private val serverProfileDelegate: MutableState<UserProfileDetail?>,
    private val pointsAccountDelegate: MutableState<PointsAccountData?>,
    private val isLoggedInDelegate: MutableState<Boolean>
) {
    suspend operator fun invoke() {
        AppLogger.d("[Push] Logout — delegating cleanup to App.onUserLoggedOut()")
        // The as? cast gives null when the application object is not App; then the app-level
        // cleanup is skipped, but the rest of logout still runs.
        val app = context.applicationContext as? App
        app?.onUserLoggedOut()
        AuthService.logout(context)
        serverProfileDelegate.value = null
        pointsAccountDelegate.value = null
        isLoggedInDelegate.value = false
        onNavigateToLogin()
    }
}
