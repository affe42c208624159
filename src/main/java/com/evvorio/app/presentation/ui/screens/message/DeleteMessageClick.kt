/*
 * Click handler, usable as any () -> Unit, that deletes on the IO dispatcher and switches to Main
 * inside the result callback before changing the shared list.
 */
package com.evvorio.app.presentation.ui.screens.message

import androidx.compose.runtime.MutableState
import com.evvorio.app.data.AppLogger
import com.evvorio.app.data.PushApiService
import com.evvorio.app.data.PushMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Deletes a message on the server and drops it from the list once the deletion succeeds. */
internal class DeleteMessageClick(
    private val message: PushMessage,
    private val scope: CoroutineScope,
    private var messages: MutableState<List<PushMessage>>
) : () -> Unit {
    override fun invoke() {
        AppLogger.d("[Push] MessageScreen — deleting message ${message.id}")
        scope.launch(Dispatchers.IO) {
            PushApiService.deleteMessage(message.id) { success ->
                scope.launch(Dispatchers.Main) {
                    // On failure nothing happens: the message stays listed and no error is logged.
                    if (success) {
                        AppLogger.d("[Push] MessageScreen — message ${message.id} deleted")
                        // Filters by id against the list's current value, so every entry with that
                        // id is dropped.
                        messages.value = messages.value.filter { it.id != message.id }
                    }
                }
            }
        }
    }
}
