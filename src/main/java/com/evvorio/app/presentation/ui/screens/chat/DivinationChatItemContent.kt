/*
 * Renders one lazy-list row as a ChatBubble for the message at the given index. Its retry, copy
 * and link callbacks go to the view model, the clipboard and the URI handler.
 */
package com.evvorio.app.presentation.ui.screens.chat

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.UriHandler

class DivinationChatItemContent(
    private val items: List<ChatMessage>,
    private val messages: State<List<ChatMessage>>,
    private val vm: DivinationChatViewModel,
    private val clipboard: ClipboardManager,
    private val appContext: Context,
    private val uriHandler: UriHandler
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Retry is shown only when the row index equals messages.value.lastIndex, so items and
        // messages must use the same indexing. The action objects are rebuilt on each
        // recomposition.
        ChatBubble(
            message = items[index],
            canRetry = index == messages.value.lastIndex,
            onRetry = RetryAction(vm),
            onCopy = CopyAction(clipboard, appContext),
            onLinkClick = OpenUriAction(scope, uriHandler)
        )
    }
}
