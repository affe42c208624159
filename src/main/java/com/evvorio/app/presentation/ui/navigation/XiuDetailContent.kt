package com.evvorio.app.presentation.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import com.evvorio.app.presentation.ui.screens.asterism.XiuDetailScreen

/** The `xiuName` path argument of the xiu detail route: a mansion name such as 角. */
fun xiuNameArgument(): NavArgumentBuilder.() -> Unit = { type = NavType.StringType }

/** The content of the xiuDetail destination. */
@Composable
fun AnimatedContentScope.xiuDetailContent(navController: NavHostController) =
    XiuDetailScreen(
        xiuName = currentNavEntry().arguments?.getString("xiuName").orEmpty(),
        onNavigateBack = { navController.popBackStack() }
    )
