/*
 * Renders the login screen for its navigation destination and routes its three callbacks through
 * the controller. Back pops the stack, and register pushes the Register route. Reaching home
 * navigates to the Home route after trimming the stack to the graph's start destination.
 */
package com.evvorio.app.presentation.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.evvorio.app.presentation.ui.screens.auth.LoginScreen

class LoginDestination(private val navController: NavHostController) {
    @Composable
    fun AnimatedContentScope.invoke(it: NavBackStackEntry) {
        LoginScreen(
            onNavigateBack = { navController.popBackStack() },
            onNavigateToRegister = { navController.navigate(Screen.Register.route) },
            onNavigateToHome = {
                navController.navigate(Screen.Home.route) {
                    // Because inclusive is false, the start destination stays and only the entries
                    // above it, such as Login, are removed before Home is pushed. So back from
                    // Home never lands on login, and launchSingleTop stops a second Home being
                    // stacked.
                    popUpTo(navController.graph.startDestinationId) { inclusive = false }
                    launchSingleTop = true
                }
            }
        )
    }
}

/** The content of the login destination. */
@Composable
fun AnimatedContentScope.loginContent(navController: NavHostController) =
    with(LoginDestination(navController)) { invoke(currentNavEntry()) }
