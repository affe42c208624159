/*
 * Snapshot of a chat for sharing: from copies domain, question and category from the view model,
 * keeps the latest usable messages and stamps the local time.
 */
package com.evvorio.app.presentation.ui.screens.chat

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

// ══════════════════════════════════════════════════════════════
// 分享数据
// ══════════════════════════════════════════════════════════════

data class ChatShareData(
    val domain: ChatDomain,
    val question: String?,
    val category: String?,
    val messages: List<ChatMessage>,
    val timestamp: String
) {
    companion object {
        /**
         * Errors and blank messages are dropped before takeLast, so 18 such survivors out of 20
         * leave their final 16.
         */
        fun from(vm: DivinationChatViewModel, messages: List<ChatMessage>) = ChatShareData(
            domain = vm.domain,
            question = vm.question,
            category = vm.category,
            messages = messages.filter { !it.isError }.filter { it.content.isNotBlank() }
                .takeLast(MAX_SHARE_MESSAGES),
            timestamp = LocalDateTime.now().format(TIME_FMT)
        )

        private const val MAX_SHARE_MESSAGES = 16
        /**
         * Local time to the minute, without seconds or zone.
         */
        private val TIME_FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")
    }
}
