/*
 * Builds the fortune destination's screen and wires its four callbacks to navigation actions.
 * FortuneContent keeps the NavHostController and shares it with every action it creates. The
 * fortuneContent extension is the entry point: it passes its own AnimatedContentScope and the
 * currentNavEntry() result.
 */
package com.evvorio.app.presentation.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.evvorio.app.presentation.ui.screens.fortune.FortuneScreen

internal class FortuneContent constructor(
  private val navController: NavHostController,
) {
  @Composable
  operator fun invoke(
    scope: AnimatedContentScope,
    it: NavBackStackEntry,
  ) {
    // Fresh action objects are made each time this runs, and each one navigates only when the
    // screen calls it.
    FortuneScreen(
      onBack = FortuneBack(navController),
      onProfileClick = FortuneToProfile(navController),
      onWenshiWithPrefill = FortuneToWenshi(navController),
      onViewAsterism = FortuneToAsterism(navController),
    )
  }
}

/** The content of the fortune destination. */
@Composable
fun AnimatedContentScope.fortuneContent(navController: NavHostController) =
    FortuneContent(navController)(this, currentNavEntry())
