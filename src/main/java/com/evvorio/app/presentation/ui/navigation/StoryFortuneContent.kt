package com.evvorio.app.presentation.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.evvorio.app.presentation.ui.screens.storyfortune.StoryFortuneScreen

/** The content of the storyFortune destination. */
@Composable
fun AnimatedContentScope.storyFortuneContent(navController: NavHostController) =
    StoryFortuneScreen(
        onNavigateBack = PopBackStackAction(navController),
        onNavigateToLogin = NavigateToLogin(navController),
        onNavigateToHome = { navController.popBackStack(Screen.Home.route, inclusive = false) },
        onNavigateToHistory = { navController.navigate(Screen.History.route) }
    )
