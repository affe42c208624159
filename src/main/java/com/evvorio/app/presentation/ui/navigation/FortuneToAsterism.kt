/*
 * Action for the fortune screen's asterism link: each call navigates to the Asterism route, adding
 * it to the back stack.
 */
package com.evvorio.app.presentation.ui.navigation

import androidx.navigation.NavHostController

internal class FortuneToAsterism constructor(
  private val navController: NavHostController,
) : Function0<Unit> {
  override operator fun invoke() {
    navController.navigate(Screen.Asterism.route)
  }
}
