package com.evvorio.app.presentation.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.evvorio.app.presentation.ui.screens.divination.DivinationScreen

/** The content of the divination destination (tab 2); a chat is handed over through [navigateToChatOnce]. */
@Composable
fun AnimatedContentScope.divinationContent(navController: NavHostController) = DivinationScreen(
    onNavigateToBazi = { navController.navigate(Screen.Bazi.route) },
    onNavigateBack = PopBackStackAction(navController),
    onNavigateToHome = { navController.popBackStack(Screen.Home.route, inclusive = false) },
    onNavigateToLogin = NavigateToLogin(navController),
    onNavigateToChat = navController::navigateToChatOnce,
    onNavigateToHistory = HistoryNavigate(navController),
    onNavigateToZeri = { navController.navigate(Screen.Zeri.route) },
)
