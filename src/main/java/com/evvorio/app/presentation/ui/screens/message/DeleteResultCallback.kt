/*
 * Receives the delete outcome as a Boolean and passes it to DeleteResultTask in a new main-thread
 * coroutine.
 */
package com.evvorio.app.presentation.ui.screens.message

import androidx.compose.material3.SnackbarHostState
import com.evvorio.app.data.PushMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class DeleteResultCallback(
    private val scope: CoroutineScope,
    private val msg: PushMessage,
    private val onNavigateBack: () -> Unit,
    private val snackbarHostState: SnackbarHostState
) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        // Main dispatch matters because the task navigates and shows a snackbar, and launch lets
        // this non-suspend callback run suspend code.
        scope.launch(Dispatchers.Main) {
            DeleteResultTask(success, msg, onNavigateBack, snackbarHostState)()
        }
    }

}
