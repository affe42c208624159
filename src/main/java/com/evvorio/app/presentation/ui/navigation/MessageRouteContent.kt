package com.evvorio.app.presentation.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.evvorio.app.presentation.ui.screens.message.MessageScreen

/**
 * Route content in the shape that a navigation composable destination expects, so it can be handed
 * over as an object holding the controller.
 */
class MessageRouteContent(private val navController: NavHostController) : @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit {

    @Composable
    override fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // LocalContext is readable only during composition, so it is captured here for the
        // non-composable action-URL callback.
        val context = LocalContext.current
        // Detail route is "<message route>/detail/<id>", with the id inserted unescaped.
        MessageScreen(
            onBack = { navController.popBackStack() },
            onMessageClick = { messageId -> navController.navigate("${Screen.Message.route}/detail/$messageId") },
            onPushSettingsClick = { navController.navigate(Screen.PushPreferences.route) },
            onNavigateToScreen = { actionUrl -> handleMessageActionUrl(navController, context, actionUrl) }
        )
    }
}
