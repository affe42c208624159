/*
 * Handles a confirmed logout. It hides the confirmation dialog at once, then runs performLogout in
 * the given coroutine scope, passing it the context, the navigation callback and the profile,
 * points and login states.
 */
package com.evvorio.app.presentation.ui.screens.profile

import android.content.Context
import androidx.compose.runtime.MutableState
import com.evvorio.app.data.PointsAccountData
import com.evvorio.app.data.UserProfileDetail
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ProfileScreenLogoutClick(
    private val coroutineScope: CoroutineScope,
    private val showLogoutConfirm: MutableState<Boolean>,
    private val context: Context,
    private val onNavigateToLogin: () -> Unit,
    private val serverProfile: MutableState<UserProfileDetail?>,
    private val pointsAccount: MutableState<PointsAccountData?>,
    private val isLoggedIn: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The dialog is hidden synchronously before launching, so it closes even while the logout
        // coroutine is still suspended.
        setShowLogoutConfirm(showLogoutConfirm, false)
        coroutineScope.launch {
            performLogout(context, onNavigateToLogin, serverProfile, pointsAccount, isLoggedIn)
        }
    }
}
