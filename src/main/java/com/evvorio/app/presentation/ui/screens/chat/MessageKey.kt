/*
 * Keys each message by its id and ignores its position.
 */
package com.evvorio.app.presentation.ui.screens.chat

private object MessageKey : (Int, ChatMessage) -> Any {
    override fun invoke(index: Int, msg: ChatMessage): Any = msg.id
}
