/*
 * On a successful mark-as-read report, updates the shown message on the main thread; a failure
 * leaves the state unchanged.
 */
package com.evvorio.app.presentation.ui.screens.message

import androidx.compose.runtime.MutableState
import com.evvorio.app.data.PushMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class MarkMessageReadCallback(
    private val scope: CoroutineScope,
    private val messageState: MutableState<PushMessage?>
) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        if (success) {
            // Main dispatch is used because messageState is Compose state that the UI reads.
            scope.launch(Dispatchers.Main) {
                MarkMessageReadTask(messageState)()
            }
        }
    }

}
