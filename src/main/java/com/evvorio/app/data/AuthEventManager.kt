/*
 * Broadcasts authentication-failure events app-wide through a shared flow: notifyAuthFailed emits
 * without suspending, and listeners collect authFailedEvent.
 */
package com.evvorio.app.data

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

object AuthEventManager {
    /**
     * With no replay, events emitted while nobody collects are lost; the one buffer slot keeps
     * tryEmit from failing.
     */
    private val _authFailedEvent = MutableSharedFlow<AuthFailedEvent>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val authFailedEvent: SharedFlow<AuthFailedEvent> = _authFailedEvent

    fun notifyAuthFailed(errorCode: Int? = null, message: String? = null) {
        _authFailedEvent.tryEmit(AuthFailedEvent(errorCode, message))
    }
}
