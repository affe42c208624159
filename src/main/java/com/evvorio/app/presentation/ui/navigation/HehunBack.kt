/*
 * Back action for the hehun screen: each call pops one entry off the navigation back stack.
 */
package com.evvorio.app.presentation.ui.navigation

import androidx.navigation.NavHostController

internal class HehunBack constructor(
  private val navController: NavHostController,
) : Function0<Unit> {
  override operator fun invoke() {
    navController.popBackStack()
  }
}
