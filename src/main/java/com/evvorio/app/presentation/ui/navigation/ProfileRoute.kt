package com.evvorio.app.presentation.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.evvorio.app.presentation.ui.screens.profile.ProfileScreen

/**
 * Route entry for the profile screen; `scope` and `entry` are not read here.
 */
class ProfileRoute(private val navController: NavHostController) {
    @Composable operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Callbacks are passed by position, so their order must match ProfileScreen's parameter
        // order. Each one pushes a new destination on top of profile.
        ProfileScreen({ navController.navigate(Screen.History.route) },
            // Membership and settings have no destination yet: ProfileScreen answers those two
            // entries with a "coming soon" snackbar and never calls these.
            {},
            {},
            { navController.navigate(Screen.Register.route) },
            { navController.navigate(Screen.FamilyDestiny.route) },
            { navController.navigate(Screen.BaziChart.route) },
            { navController.navigate(Screen.DestinyProfile.route) },
            { navController.navigate(Screen.BirthCelestial.route) })
    }
}

/** The content of the profile destination. */
@Composable
fun AnimatedContentScope.profileContent(navController: NavHostController) =
    ProfileRoute(navController)(this, currentNavEntry())
