/*
 * Renders the message list and routes its clicks. A message tap builds a detail route from the
 * message route, "/detail/" and the id. The settings button opens push preferences. Action URLs go
 * to handleMessageActionUrl, which the detail screen also uses. That helper first asks
 * DeepLinkRouter for an internal route, then checks for an external URL, and otherwise returns
 * false.
 */
package com.evvorio.app.presentation.ui.navigation

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.evvorio.app.presentation.ui.screens.message.MessageScreen

class MessageRouteContent(private val navController: NavHostController) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {

    @Composable
    override fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        val context = LocalContext.current
        MessageScreen(
            onBack = { navController.popBackStack() },
            onMessageClick = { messageId -> navController.navigate("${Screen.Message.route}/detail/$messageId") },
            onPushSettingsClick = { navController.navigate(Screen.PushPreferences.route) },
            onNavigateToScreen = { actionUrl -> handleMessageActionUrl(navController, context, actionUrl) }
        )
    }
}

/**
 * Routes a message action URL: internal routes are navigated to, external URLs
 * are opened in another app. Returns whether the URL was handled.
 */
internal fun handleMessageActionUrl(navController: NavHostController, context: Context, actionUrl: String): Boolean {
    val route = DeepLinkRouter.resolveInternalRoute(actionUrl)
    return if (route != null) {
        navController.navigate(route) {
            // With single top, navigating to the route already on top of the stack reuses it
            // instead of stacking a duplicate.
            launchSingleTop = true
        }
        true
    } else if (DeepLinkRouter.isExternalUrl(actionUrl)) {
        // A failed launch, for example when no app can view the URI, becomes a false result
        // instead of a crash.
        runCatching {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(actionUrl)))
        }.isSuccess
    } else {
        // A URL that is neither an internal route nor external is reported as unhandled.
        false
    }
}

/** The content of the message destination. */
@Composable
fun AnimatedContentScope.messageContent(navController: NavHostController) =
    MessageRouteContent(navController)(this, currentNavEntry())
