/*
 * Turns a plain click callback into a launch of the settings coming-soon snackbar on the supplied
 * scope; each click starts its own coroutine and returns at once.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 占位功能入口点击处理 — 封装 scope + snackBar 调用
 */
internal class SettingsComingSoonClickHandler(
    private val coroutineScope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState
) : () -> Unit {
    override fun invoke() {
        coroutineScope.launch { ShowSettingsComingSoonSnackbar(snackbarHostState)() }
    }
}
