/*
 * Maps a message to its id as a string, for use as a key.
 */
package com.evvorio.app.presentation.ui.screens.message

import com.evvorio.app.data.UserMessage

internal object MessageIdSelector : (UserMessage) -> String {
    override fun invoke(it: UserMessage): String = it.id.toString()
}
