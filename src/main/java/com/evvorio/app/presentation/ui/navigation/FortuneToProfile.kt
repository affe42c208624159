/*
 * Action for the fortune screen's profile link: each call navigates to the Profile route, adding
 * it to the back stack.
 */
package com.evvorio.app.presentation.ui.navigation

import androidx.navigation.NavHostController

internal class FortuneToProfile constructor(
  private val navController: NavHostController,
) : Function0<Unit> {
  override operator fun invoke() {
    navController.navigate(Screen.Profile.route)
  }
}
