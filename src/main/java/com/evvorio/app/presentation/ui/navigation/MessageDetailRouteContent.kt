/*
 * Renders a single message by taking the messageId argument from the back stack entry and passing
 * it to MessageDetailScreen. The screen's action links go through handleMessageActionUrl for
 * in-app or external routing.
 */
package com.evvorio.app.presentation.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.evvorio.app.presentation.ui.screens.message.MessageDetailScreen

class MessageDetailRouteContent(private val navController: NavHostController) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {

    @Composable
    override fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // The context is read here because LocalContext is only available during composition,
        // while the action callback runs later, on a click.
        val context = LocalContext.current
        // Absent arguments or an absent key fall back to an empty id, so the screen always gets a
        // non-null string.
        val messageId = backStackEntry.arguments?.getString("messageId") ?: ""
        MessageDetailScreen(
            messageId = messageId,
            onBack = { navController.popBackStack() },
            onActionClick = { actionUrl -> handleMessageActionUrl(navController, context, actionUrl) }
        )
    }
}

/** The content of the message detail destination. */
@Composable
fun AnimatedContentScope.messageDetailContent(navController: NavHostController) =
    MessageDetailRouteContent(navController)(this, currentNavEntry())
