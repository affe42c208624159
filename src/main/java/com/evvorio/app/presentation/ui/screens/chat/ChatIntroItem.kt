/*
 * Renders the chat list's opening item: an expired notice when context is missing, otherwise an
 * intro card for this domain and the view model's category.
 */
package com.evvorio.app.presentation.ui.screens.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class ChatIntroItem(
    private val contextMissing: Boolean,
    private val domain: ChatDomain,
    private val vm: DivinationChatViewModel,
) {
    @Composable
    fun LazyItemScope.invoke() {
        if (contextMissing) {
            ChatExpiredNotice()
        } else {
            ChatIntroCard(domain = domain, category = vm.category)
        }
    }
}
