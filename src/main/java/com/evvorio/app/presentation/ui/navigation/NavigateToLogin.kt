/*
 * A no-argument callable that pushes the Login route onto the held controller's stack.
 */
package com.evvorio.app.presentation.ui.navigation

import androidx.navigation.NavHostController

class NavigateToLogin(private val navController: NavHostController) : () -> Unit {
    override fun invoke() = navController.navigate(Screen.Login.route)
}
