package com.evvorio.app.presentation.ui.screens.chat

/** 聊天消息模型。 */
internal data class ChatMessage(
    val id: Long = chatMessageIdCounter.getAndIncrement(),
    /** "user" / "assistant" */
    val role: String,
    val content: String,
    val streaming: Boolean = false,
    val isError: Boolean = false
)
