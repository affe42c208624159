package com.evvorio.app.presentation.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.evvorio.app.presentation.ui.screens.home.HomeScreen

/**
 * The content of the home destination: each card navigates to its route; the Bazi entry goes
 * through [onNavigateToBazi], which AppNavHost gates on the login.
 */
@Composable
fun AnimatedContentScope.homeContent(
    unreadCount: Int,
    navController: NavHostController,
    onNavigateToBazi: () -> Unit,
) = HomeScreen(
    onNavigateToBazi = onNavigateToBazi,
    onNavigateToQimen = { navController.navigate(Screen.Qimen.route) },
    onNavigateToLiuren = { navController.navigate(Screen.Liuren.route) },
    onNavigateToFortune = { navController.navigate(Screen.Fortune.route) },
    onNavigateToProfile = { navController.navigate(Screen.Profile.route) },
    onNavigateToLogin = { navController.navigate(Screen.Login.route) },
    onNavigateToZeri = { navController.navigate(Screen.Zeri.route) },
    onNavigateToHehun = { navController.navigate(Screen.Hehun.route) },
    onNavigateToCheckin = { navController.navigate(Screen.Checkin.route) },
    onNavigateToKarma = { navController.navigate(Screen.Karma.route) },
    onNavigateToStoryFortune = { navController.navigate(Screen.StoryFortune.route) },
    onNavigateToQuestionFortune = { navController.navigate(Screen.QuestionFortune.route) },
    onNavigateToAsterism = { navController.navigate(Screen.Asterism.route) },
    onNavigateToMoonPhase = { navController.navigate(Screen.MoonPhase.createRoute()) },
    onNavigateToMoonPersonality = { navController.navigate(Screen.MoonPhase.createRoute(focusPersonality = true)) },
    onNavigateToMessage = { navController.navigate(Screen.Message.route) },
    unreadCount = unreadCount,
)
