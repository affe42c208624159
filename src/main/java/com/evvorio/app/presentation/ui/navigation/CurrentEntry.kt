package com.evvorio.app.presentation.ui.navigation

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavBackStackEntry

/**
 * The back stack entry whose content is being composed: NavHost provides each destination's entry
 * as the local ViewModelStoreOwner, so the `xxxContent(navController)` functions read it here.
 */
@Composable
internal fun currentNavEntry(): NavBackStackEntry = LocalViewModelStoreOwner.current as NavBackStackEntry
