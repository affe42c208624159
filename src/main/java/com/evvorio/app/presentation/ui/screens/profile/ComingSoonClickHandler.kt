/*
 * Lets a plain no-argument click callback show the coming-soon snackbar by launching it on the
 * supplied scope.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * ComingSoonClickHandler — 封装"开发中"占位功能的点击 + Snackbar 逻辑
 * [浅模块] 将 CoroutineScope+Snackbar 交互封装为单一 onClick 回调
 */
internal class ComingSoonClickHandler(
    private val coroutineScope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState
) : () -> Unit {
    override fun invoke() {
        // Launching is needed because showing the snackbar suspends; invoke itself returns at
        // once, and each click starts its own coroutine.
        coroutineScope.launch {
            ShowComingSoonSnackbar(snackbarHostState)()
        }
    }
}
