/*
 * Deletes one user message through the API and, only when the callback reports success, drops it
 * from the shared list state after switching to the main thread.
 */
package com.evvorio.app.presentation.ui.screens.message

import androidx.compose.runtime.MutableState
import com.evvorio.app.data.UserMessage
import com.evvorio.app.data.UserMessageApiService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 删除消息的实现辅助（内部使用）
 */
internal fun deleteMessage(
    message: UserMessage,
    scope: CoroutineScope,
    state: MutableState<List<UserMessage>>
) {
    UserMessageApiService.deleteMessage(message.id) { success ->
        scope.launch(Dispatchers.Main) {
            if (success) {
                val cur = state.value
                // Filtering by id removes every entry with that id, so duplicates go too.
                state.value = cur.filter { it.id != message.id }
            }
        }
    }
}
