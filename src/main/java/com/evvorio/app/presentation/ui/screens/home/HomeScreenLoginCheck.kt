/*
 * Reports whether profile setup is still needed. The result is true when the user is not logged in
 * or when no stored profile loads.
 */
package com.evvorio.app.presentation.ui.screens.home

import android.content.Context

import com.evvorio.app.data.TokenManager
import com.evvorio.app.data.UserProfileManager

/** 未登入或尚未儲存個人資料時回傳 true */
internal class HomeScreenLoginCheck(private val context: Context) {
    /**
     * Because || short-circuits, a logged-out user skips the profile load entirely.
     */
    suspend operator fun invoke(): Boolean = !TokenManager.isLoggedIn(context) ||
        UserProfileManager.loadProfile(context) == null
}

/** 首页是否显示「设置命盘」提示：未登录或尚无出生资料时为 true。读存储，须在 IO 线程调用。 */
internal suspend fun profileSetupNeeded(context: Context): Boolean = HomeScreenLoginCheck(context)()
