/*
 * A callable that pops the held controller's back stack once and discards the Boolean result.
 */
package com.evvorio.app.presentation.ui.navigation

import androidx.navigation.NavHostController

class HistoryBack(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}
