/*
 * Renders the push preferences destination by showing PushPreferencesScreen, whose only callback
 * pops the back stack. Neither the entry's arguments nor the animation scope are used.
 */
package com.evvorio.app.presentation.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.evvorio.app.presentation.ui.screens.message.PushPreferencesScreen

class PushPreferencesRouteContent(private val navController: NavHostController) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {

    @Composable
    override fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Back returns to the entry that opened preferences, such as the message list.
        PushPreferencesScreen(
            onNavigateBack = { navController.popBackStack() }
        )
    }
}

/** The content of the push preferences destination. */
@Composable
fun AnimatedContentScope.pushPreferencesContent(navController: NavHostController) =
    PushPreferencesRouteContent(navController)(this, currentNavEntry())
