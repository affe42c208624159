/*
 * Renders one list row by index as a MessageItem, wiring its click and long-click actions to the
 * shared scope and messages state.
 */
package com.evvorio.app.presentation.ui.screens.message

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.evvorio.app.data.PushMessage
import kotlinx.coroutines.CoroutineScope

class MessageItemContent(
    private val items: List<PushMessage>,
    private val scope: CoroutineScope,
    private val onNavigateToDetail: (Long) -> Unit,
    private val messages: MutableState<List<PushMessage>>,
) {
    @Composable
    operator fun invoke(index: Int) {
        // An index outside items throws IndexOutOfBoundsException.
        val item = items[index]
        MessageItem(
            message = item,
            onClick = messageItemClickAction(item, scope, onNavigateToDetail, messages),
            onLongClick = messageItemLongClickAction(item, scope, messages),
        )
    }
}
