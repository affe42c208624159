/*
 * Opens Wenshi with text from the fortune screen as a prefill query argument. Uri.encode keeps
 * that text intact, so "a b&c" is sent as prefill=a%20b%26c.
 */
package com.evvorio.app.presentation.ui.navigation

import android.net.Uri
import androidx.navigation.NavHostController

internal class FortuneToWenshi constructor(
  private val navController: NavHostController,
) : Function1<String, Unit> {
  override operator fun invoke(prefill: String) {
    navController.navigate(route = "${Screen.Wenshi.route}?prefill=${Uri.encode(prefill)}")
  }
}
