/*
 * Builds the zeri destination's screen and wires its back and profile callbacks to navigation
 * actions. ZeriContent keeps the NavHostController and shares it with both actions each time it is
 * invoked. The zeriContent extension is the entry point, passing its scope and the
 * currentNavEntry() result.
 */
package com.evvorio.app.presentation.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.evvorio.app.presentation.ui.screens.zeri.ZeriScreen

internal class ZeriContent constructor(
  private val navController: NavHostController,
) {
  @Composable
  operator fun invoke(
    scope: AnimatedContentScope,
    it: NavBackStackEntry,
  ) {
    ZeriScreen(
      onBack = ZeriBack(navController),
      onProfileClick = ZeriToProfile(navController),
    )
  }
}

/** The content of the zeri destination. */
@Composable
fun AnimatedContentScope.zeriContent(navController: NavHostController) =
    ZeriContent(navController)(this, currentNavEntry())
