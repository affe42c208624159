package com.evvorio.app.presentation.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.evvorio.app.presentation.ui.screens.asterism.AsterismScreen

/** The content of the asterism destination: Back pops it, a mansion opens its detail page. */
@Composable
fun AnimatedContentScope.asterismContent(navController: NavHostController) =
    AsterismScreen(
        onNavigateBack = { navController.popBackStack() },
        onNavigateToXiuDetail = { xiuName -> navController.navigate(Screen.XiuDetail.createRoute(xiuName)) }
    )
