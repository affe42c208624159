/*
 * A no-argument callable that pushes the History route onto the held controller's stack.
 */
package com.evvorio.app.presentation.ui.navigation

import androidx.navigation.NavHostController

class HistoryNavigate(private val navController: NavHostController) : () -> Unit {
    override fun invoke() = navController.navigate(Screen.History.route)
}
