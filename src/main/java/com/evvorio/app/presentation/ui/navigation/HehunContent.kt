/*
 * Builds the hehun destination's screen with a single back callback. HehunContent keeps the
 * NavHostController and passes it to a new HehunBack each time it is invoked. The hehunContent
 * extension is the entry point: it passes its AnimatedContentScope and the currentNavEntry()
 * result.
 */
package com.evvorio.app.presentation.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.evvorio.app.presentation.ui.screens.hehun.HehunScreen

internal class HehunContent constructor(
  private val navController: NavHostController,
) {
  @Composable
  operator fun invoke(
    scope: AnimatedContentScope,
    it: NavBackStackEntry,
  ) {
    HehunScreen(
      onNavigateBack = HehunBack(navController),
    )
  }
}

/** The content of the hehun destination. */
@Composable
fun AnimatedContentScope.hehunContent(navController: NavHostController) =
    HehunContent(navController)(this, currentNavEntry())
