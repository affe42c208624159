/*
 * A reusable no-argument callback that pops the controller's back stack once.
 */
package com.evvorio.app.presentation.ui.navigation

import androidx.navigation.NavHostController

class PopBackStackAction(private val navController: NavHostController) : () -> Unit {
    override fun invoke() { navController.popBackStack() }
}
