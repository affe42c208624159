/*
 * Renders the karma screen for its navigation destination and connects its two callbacks to the
 * controller. Back pops the stack, and the login request pushes the Login route. The back-stack
 * entry passed to invoke is never read.
 */
package com.evvorio.app.presentation.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.evvorio.app.presentation.ui.screens.karma.KarmaScreen

class KarmaDestination(private val navController: NavHostController) {
    @Composable
    fun AnimatedContentScope.invoke(it: NavBackStackEntry) {
        KarmaScreen(onBack = { navController.popBackStack() }, onNavigateToLogin = { navController.navigate(Screen.Login.route) })
    }
}

/** The content of the karma destination. */
@Composable
fun AnimatedContentScope.karmaContent(navController: NavHostController) =
    with(KarmaDestination(navController)) { invoke(currentNavEntry()) }
