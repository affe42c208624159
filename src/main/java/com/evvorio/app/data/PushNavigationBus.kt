package com.evvorio.app.data

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Holds a pending navigation target for notification tap handling.
 *
 * A notification tap stashes its message id here via [request]; the UI reads
 * [pendingMessageId] and calls [consume] to clear the state once handled.
 */
object PushNavigationBus {
    val pendingMessageId = MutableStateFlow<Long?>(null)

    fun request(messageId: Long) {
        AppLogger.d("[Push] Notification tap → pending message id=$messageId")
        // Only the latest id is kept: a newer tap overwrites an unconsumed one, and setting an
        // equal id emits nothing new.
        pendingMessageId.value = messageId
    }

    fun consume() {
        // Reset the value.
        pendingMessageId.value = null
    }
}
