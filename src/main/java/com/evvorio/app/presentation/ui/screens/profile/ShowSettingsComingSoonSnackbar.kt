/*
 * Suspends while the host shows the same fixed coming-soon text as ShowComingSoonSnackbar, so it
 * must be called from a coroutine.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.material3.SnackbarHostState

/**
 * 功能开发中 Snackbar（第二个占位功能入口）
 */
internal class ShowSettingsComingSoonSnackbar(
    private val snackbarHostState: SnackbarHostState
) {
    suspend operator fun invoke() {
        snackbarHostState.showSnackbar("功能开发中，敬请期待")
    }
}
