package com.evvorio.app.presentation.ui.navigation

import androidx.navigation.NavOptionsBuilder

// Navigation options used when following a message action URL.
internal object SingleTopOptions : Function1<NavOptionsBuilder, Unit> {
  /**
   * Reuses the destination already on top instead of stacking a second copy.
   */
  override operator fun invoke(builder: NavOptionsBuilder) {
    builder.launchSingleTop = true
  }
}
