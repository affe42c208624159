/*
 * Looks up one message by id and returns what the callback stored.
 */
package com.evvorio.app.presentation.ui.screens.message

import com.evvorio.app.data.PushApiService
import com.evvorio.app.data.PushMessage
import kotlin.jvm.internal.Ref

internal class LoadMessageTask(
    private val msgId: Long
) {
    suspend operator fun invoke(): PushMessage? {
        val found = Ref.ObjectRef<PushMessage?>()
        PushApiService.getMessageById(msgId, FoundMessageCallback(found))
        // This is null unless the callback ran with a message before getMessageById returned; a
        // later call is not seen.
        return found.element
    }

}
