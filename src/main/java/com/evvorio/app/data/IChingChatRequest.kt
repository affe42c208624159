/*
 * Request body that pairs an optional session id and I Ching context with the chat messages.
 */
package com.evvorio.app.data

data class IChingChatRequest(
    val sessionId: String? = null,
    val context: IChingChatContext? = null,
    val messages: List<ChatReqMessage>,
)
