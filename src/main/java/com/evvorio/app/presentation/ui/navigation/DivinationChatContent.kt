package com.evvorio.app.presentation.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import com.evvorio.app.presentation.ui.screens.chat.DivinationChatScreen

/** The `sessionId` path argument: the ChatSessionStore key of the chat's context. */
fun sessionIdArgument(): NavArgumentBuilder.() -> Unit = { type = NavType.StringType }

/** The content of the divinationChat destination. */
@Composable
fun AnimatedContentScope.divinationChatContent(navController: NavHostController) = DivinationChatScreen(
    sessionId = currentNavEntry().arguments?.getString("sessionId").orEmpty(),
    onNavigateBack = PopBackStackAction(navController),
)
