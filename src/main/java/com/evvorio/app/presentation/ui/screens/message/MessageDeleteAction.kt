/*
 * Binds one message to a delete callback, giving a no-argument handler that forwards that message.
 */
package com.evvorio.app.presentation.ui.screens.message

import com.evvorio.app.data.UserMessage

internal class MessageDeleteAction(
    private val onDelete: (UserMessage) -> Unit,
    private val message: UserMessage,
) : () -> Unit {
    override fun invoke() = onDelete(message)
}
