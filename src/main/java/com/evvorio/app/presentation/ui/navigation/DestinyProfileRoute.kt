/*
 * Shows the DestinyProfile destination, wiring DestinyProfileScreen's back callback to the nav
 * controller. The extension below builds a route for the given controller and invokes it with this
 * scope and the current entry.
 */
package com.evvorio.app.presentation.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.evvorio.app.presentation.ui.screens.profile.DestinyProfileScreen

class DestinyProfileRoute(private val navController: NavHostController) {
    @Composable operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Back pops one entry, returning to whichever screen navigated here.
        DestinyProfileScreen({ navController.popBackStack() })
    }
}

/** The content of the destinyProfile destination. */
@Composable
fun AnimatedContentScope.destinyProfileContent(navController: NavHostController) =
    DestinyProfileRoute(navController)(this, currentNavEntry())
