package com.evvorio.app.presentation.ui.screens.message

import androidx.compose.runtime.MutableState
import com.evvorio.app.data.PushApiService
import com.evvorio.app.data.PushMessage
import kotlinx.coroutines.CoroutineScope

internal class MarkAsReadTask(
    private val msgId: Long,
    private val scope: CoroutineScope,
    private val messageState: MutableState<PushMessage?>
) {
    /**
     * msgId is passed as is. The message is flagged read only after the service
     * reports success.
     */
    suspend operator fun invoke() {
        PushApiService.markAsRead(msgId, MarkMessageReadCallback(scope, messageState))
    }

}
