/*
 * Starts deleting one push message by its id and returns nothing; the outcome goes to
 * DeleteResultCallback instead.
 */
package com.evvorio.app.presentation.ui.screens.message

import androidx.compose.material3.SnackbarHostState
import com.evvorio.app.data.PushApiService
import com.evvorio.app.data.PushMessage
import kotlinx.coroutines.CoroutineScope

internal class DeleteMessageTask(
    private val msg: PushMessage,
    private val scope: CoroutineScope,
    private val onNavigateBack: () -> Unit,
    private val snackbarHostState: SnackbarHostState
) {
    suspend operator fun invoke() {
        // The scope and UI handles travel with the callback so that the result can reach the
        // screen.
        PushApiService.deleteMessage(msg.id, DeleteResultCallback(scope, msg, onNavigateBack, snackbarHostState))
    }

}
