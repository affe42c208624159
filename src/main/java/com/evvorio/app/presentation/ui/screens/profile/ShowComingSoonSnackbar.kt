/*
 * Suspends while the given host shows a fixed coming-soon message, so it must be called from a
 * coroutine.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.material3.SnackbarHostState

/**
 * 功能开发中 Snackbar（用于占位功能入口）
 */
internal class ShowComingSoonSnackbar(private val snackbarHostState: SnackbarHostState) {
    suspend operator fun invoke() {
        snackbarHostState.showSnackbar("功能开发中，敬请期待")
    }
}
