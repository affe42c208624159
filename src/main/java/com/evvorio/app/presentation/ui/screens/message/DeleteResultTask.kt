/*
 * Acts on a delete outcome: on true it logs and leaves the screen, and on false it logs an error
 * and shows a snackbar.
 */
package com.evvorio.app.presentation.ui.screens.message

import androidx.compose.material3.SnackbarHostState
import com.evvorio.app.data.AppLogger
import com.evvorio.app.data.PushMessage

internal class DeleteResultTask(
    private val success: Boolean,
    private val msg: PushMessage,
    private val onNavigateBack: () -> Unit,
    private val snackbarHostState: SnackbarHostState
) {
    suspend operator fun invoke() {
        if (success) {
            AppLogger.d("[Push] MessageDetail — message ${msg.id} deleted, navigating back")
            onNavigateBack()
        } else {
            AppLogger.e("[Push] MessageDetail — delete failed for id=${msg.id}")
            // showSnackbar suspends until the snackbar is dismissed, so this task's coroutine
            // stays active that long.
            snackbarHostState.showSnackbar("删除失败，请稍后重试")
        }
    }

}
