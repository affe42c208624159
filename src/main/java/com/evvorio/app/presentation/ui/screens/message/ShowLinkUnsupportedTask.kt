/*
 * Shows a fixed snackbar text for an unsupported link and suspends until the snackbar is
 * dismissed.
 */
package com.evvorio.app.presentation.ui.screens.message

import androidx.compose.material3.SnackbarHostState

internal class ShowLinkUnsupportedTask(
    private val snackbarHostState: SnackbarHostState
) {
    suspend operator fun invoke() {
        snackbarHostState.showSnackbar("暂不支持打开该链接")
    }

}
