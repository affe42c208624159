/*
 * Wraps copying text to the clipboard as a plain string callback, handing each string to
 * copyToClipboard.
 */
package com.evvorio.app.presentation.ui.screens.chat

import android.content.Context
import androidx.compose.ui.platform.ClipboardManager

internal class CopyAction(
    private val clipboard: ClipboardManager,
    private val appContext: Context,
) : (String) -> Unit {
    override fun invoke(content: String) = copyToClipboard(clipboard, appContext, content)
}
