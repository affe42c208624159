package com.evvorio.app.presentation.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.evvorio.app.presentation.ui.screens.questionfortune.QuestionFortuneScreen

/** The content of the questionFortune destination. */
@Composable
fun AnimatedContentScope.questionFortuneContent(navController: NavHostController) =
    QuestionFortuneScreen(
        onNavigateBack = PopBackStackAction(navController),
        onNavigateToLogin = NavigateToLogin(navController),
        onNavigateToChat = { sessionId -> navController.navigate(Screen.DivinationChat.createRoute(sessionId)) }
    )
