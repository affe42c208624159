/*
 * Turns an index-and-message key into an index-only key by looking up items.
 */
package com.evvorio.app.presentation.ui.screens.chat

class IndexedKeyFunction(
    private val key: (Int, ChatMessage) -> Any,
    private val items: List<ChatMessage>,
) : (Int) -> Any {
    /**
     * An index outside items throws rather than producing a key.
     */
    override fun invoke(index: Int) = key(index, items[index])
}
