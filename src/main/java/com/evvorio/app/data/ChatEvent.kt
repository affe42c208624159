/*
 * Chat stream events: session start, text delta, completion, or an error that is retriable unless
 * stated otherwise.
 */
package com.evvorio.app.data

sealed class ChatEvent {
    data class Session(val sessionId: String) : ChatEvent()
    data class Delta(val text: String) : ChatEvent()
    object Done : ChatEvent()
    data class Error(val message: String, val retriable: Boolean = true) : ChatEvent()
}
