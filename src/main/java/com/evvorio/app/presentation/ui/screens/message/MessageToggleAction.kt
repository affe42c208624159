/*
 * Binds one message to a toggle callback, giving a no-argument handler that forwards that same
 * message.
 */
package com.evvorio.app.presentation.ui.screens.message

import com.evvorio.app.data.UserMessage

internal class MessageToggleAction(
    private val onToggle: (UserMessage) -> Unit,
    private val message: UserMessage,
) : () -> Unit {
    override fun invoke() = onToggle(message)
}
