package com.evvorio.app.presentation.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import com.evvorio.app.presentation.ui.screens.moonphase.MoonPhaseScreen

/** The `focusPersonality` query argument of the moon phase route; absent reads as false. */
fun focusPersonalityArgument(): NavArgumentBuilder.() -> Unit = {
    type = NavType.BoolType
    defaultValue = false
}

/** The content of the moonPhase destination. */
@Composable
fun AnimatedContentScope.moonPhaseContent(navController: NavHostController) =
    MoonPhaseScreen(
        onNavigateBack = { navController.popBackStack() },
        focusPersonality = currentNavEntry().arguments?.getBoolean("focusPersonality") ?: false
    )
