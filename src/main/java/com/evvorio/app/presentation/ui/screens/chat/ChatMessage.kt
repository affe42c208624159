package com.evvorio.app.presentation.ui.screens.chat

/** 聊天消息模型。 */
data class ChatMessage(
    val id: Long = chatMessageIdCounter.getAndIncrement(),
    /** "user" / "assistant" */
    val role: String,
    val content: String,
    val isStreaming: Boolean = false,
    val isError: Boolean = false
) {
    /** [isStreaming] under the name the bubbles read. */
    val streaming: Boolean get() = isStreaming
}
