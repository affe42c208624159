/*
 * Closes the logout confirmation; unlike the delete dismissal, it has no error state to reset.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.runtime.MutableState

internal class ProfileScreenDismissLogoutConfirm(
    private val showLogoutConfirm: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setShowLogoutConfirm(showLogoutConfirm, false)
    }
}
