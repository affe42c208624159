/*
 * Marks all messages on the active tab as read through the matching service, then copies that
 * change into the local list state. Tab 0 targets push messages; any other tab index targets
 * in-app messages.
 */
package com.evvorio.app.presentation.ui.screens.message

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.evvorio.app.data.PushApiService
import com.evvorio.app.data.PushMessage
import com.evvorio.app.data.UserMessage
import com.evvorio.app.data.UserMessageApiService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal fun markAllRead(
    selectedTab: MutableIntState,
    scope: CoroutineScope,
    messages: MutableState<List<PushMessage>>,
    inAppMessages: MutableState<List<UserMessage>>,
) {
    if (selectedTab.intValue == 0) {
        PushApiService.markAllAsRead { success ->
            scope.launch(Dispatchers.Main) {
                // On failure the local list is left unchanged, so the read flags stay as they
                // were.
                if (success) {
                    messages.value = messages.value.map { msg ->
                        msg.copy(isRead = true)
                    }
                }
            }
        }
    } else {
        UserMessageApiService.markAllAsRead { success ->
            scope.launch(Dispatchers.Main) {
                if (success) {
                    inAppMessages.value = inAppMessages.value.map { msg ->
                        msg.copy(status = "READ")
                    }
                }
            }
        }
    }
}
