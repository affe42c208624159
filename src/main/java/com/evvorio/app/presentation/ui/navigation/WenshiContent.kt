package com.evvorio.app.presentation.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavHostController
import com.evvorio.app.presentation.ui.screens.wenshi.WenshiScreen

/** The optional `prefill` query argument, the question that Fortune and Liuren hand over. */
fun prefillArgument(): NavArgumentBuilder.() -> Unit = NullableArgument

/** The content of the wenshi destination. */
@Composable
fun AnimatedContentScope.wenshiContent(navController: NavHostController) = WenshiScreen(
    onNavigateToBazi = { navController.navigate(Screen.Bazi.route) },
    onNavigateToChat = { navController.navigate(Screen.DivinationChat.createRoute(it)) },
    onNavigateToLogin = NavigateToLogin(navController),
    onNavigateToHistory = HistoryNavigate(navController),
    onNavigateToZeri = { navController.navigate(Screen.Zeri.route) },
    prefill = currentNavEntry().arguments?.getString("prefill"),
)
