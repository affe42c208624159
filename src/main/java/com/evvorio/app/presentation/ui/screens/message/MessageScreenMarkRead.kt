/*
 * Marks one user message as read through the API and, on a successful callback, rewrites the
 * shared list state on the main thread.
 */
package com.evvorio.app.presentation.ui.screens.message

import androidx.compose.runtime.MutableState
import com.evvorio.app.data.UserMessage
import com.evvorio.app.data.UserMessageApiService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 标记已读的实现辅助（内部使用）
 */
internal fun markRead(
    message: UserMessage,
    scope: CoroutineScope,
    state: MutableState<List<UserMessage>>
) {
    UserMessageApiService.markAsRead(message.id) { success ->
        scope.launch(Dispatchers.Main) {
            if (success) {
                val cur = state.value
                // A new list is assigned so the state sees a change, and only entries with a
                // matching id get status "READ".
                state.value = cur.map { if (it.id == message.id) it.copy(status = "READ") else it }
            }
        }
    }
}
