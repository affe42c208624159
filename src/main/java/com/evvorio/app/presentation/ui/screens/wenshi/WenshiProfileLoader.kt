/*
 * Suspends to load the saved user profile through UserProfileManager, returning
 * UserProfile.DEFAULT whenever it yields null.
 */
package com.evvorio.app.presentation.ui.screens.wenshi

import android.content.Context
import com.evvorio.app.data.UserProfile
import com.evvorio.app.data.UserProfileManager

/**
 * 问事综合判断 — 读取用户个人资料。
 */
suspend fun loadWenshiProfile(context: Context): UserProfile {
    return UserProfileManager.loadProfile(context) ?: UserProfile.DEFAULT
}
