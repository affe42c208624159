package com.evvorio.app.presentation.ui.screens.message

import androidx.compose.runtime.MutableState
import com.evvorio.app.data.PushMessage

internal class MarkMessageReadTask(
    private val messageState: MutableState<PushMessage?>
) {
    suspend operator fun invoke() {
        // A null message stays null; only the read flag differs in the copy.
        val current = messageState.value
        // Replace the shown message with a copy flagged as read
        messageState.value = current?.copy(isRead = true)
    }

}
