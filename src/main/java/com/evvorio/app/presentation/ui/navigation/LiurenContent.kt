package com.evvorio.app.presentation.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.evvorio.app.presentation.ui.screens.liuren.LiurenScreen

/**
 * Supplies the Liuren destination; invoke takes the scope and back-stack entry a composable
 * destination's content receives.
 */
internal class LiurenContent constructor(
  private val navController: NavHostController,
) {
  @Composable
  operator fun invoke(
    scope: AnimatedContentScope,
    it: NavBackStackEntry,
  ) {
    LiurenScreen(
      onBack = LiurenBack(navController),
      onWenshi = LiurenToWenshi(navController),
    )
  }
}

/** Back from Liuren: pops the back stack. */
internal class LiurenBack constructor(
  private val navController: NavHostController,
) : Function0<Unit> {
  override operator fun invoke() {
    navController.popBackStack()
  }
}

/** "Ask in Wenshi" from Liuren: opens the Wenshi route with no prefill. */
internal class LiurenToWenshi constructor(
  private val navController: NavHostController,
) : Function0<Unit> {
  override operator fun invoke() {
    navController.navigate(Screen.Wenshi.route)
  }
}

/** The content of the liuren destination. */
@Composable
fun AnimatedContentScope.liurenContent(navController: NavHostController) =
    LiurenContent(navController)(this, currentNavEntry())
