/*
 * Renders the registration screen for its navigation destination. Back pops the stack, and
 * reaching home navigates to Home after clearing every entry above the start destination. The
 * back-stack entry given to invoke is not used.
 */
package com.evvorio.app.presentation.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.evvorio.app.presentation.ui.screens.auth.RegisterScreen

class RegisterDestination(private val navController: NavHostController) {
    @Composable
    fun AnimatedContentScope.invoke(it: NavBackStackEntry) {
        RegisterScreen(
            onNavigateBack = { navController.popBackStack() },
            onNavigateToHome = {
                navController.navigate(Screen.Home.route) {
                    // The start destination survives because inclusive is false. Register and
                    // everything above it is removed before Home is pushed.
                    popUpTo(navController.graph.startDestinationId) { inclusive = false }
                    launchSingleTop = true
                }
            }
        )
    }
}

/** The content of the register destination. */
@Composable
fun AnimatedContentScope.registerContent(navController: NavHostController) =
    with(RegisterDestination(navController)) { invoke(currentNavEntry()) }
