/*
 * Renders the checkin destination by showing CheckinScreen. Its callbacks either pop the back
 * stack or push the login route, and no arguments are read from the back stack entry.
 */
package com.evvorio.app.presentation.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.evvorio.app.presentation.ui.screens.checkin.CheckinScreen

class CheckinRouteContent(private val navController: NavHostController) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {

    @Composable
    override fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Login is pushed on top rather than replacing checkin, so popping from login returns to
        // this screen.
        CheckinScreen(
            onNavigateBack = { navController.popBackStack() },
            onNavigateToLogin = {
                navController.navigate(Screen.Login.route)
            }
        )
    }
}

/** The content of the checkin destination. */
@Composable
fun AnimatedContentScope.checkinContent(navController: NavHostController) =
    CheckinRouteContent(navController)(this, currentNavEntry())
