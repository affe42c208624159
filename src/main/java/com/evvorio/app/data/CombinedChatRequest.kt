/*
 * Bundles the required chat messages with an optional session id and context.
 */
package com.evvorio.app.data

data class CombinedChatRequest(
    val sessionId: String? = null,
    val context: CombinedChatContext? = null,
    val messages: List<ChatReqMessage>
)
