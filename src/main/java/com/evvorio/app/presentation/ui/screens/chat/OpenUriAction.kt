/*
 * Opens a URL through the given UriHandler as a string callback, ignoring any failure.
 */
package com.evvorio.app.presentation.ui.screens.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.ui.platform.UriHandler

internal class OpenUriAction(
    private val itemScope: LazyItemScope,
    private val uriHandler: UriHandler,
) : (String) -> Unit {
    override fun invoke(url: String) {
        // runCatching drops any exception from openUri, so a failed open never reaches the caller.
        runCatching { uriHandler.openUri(url) }
    }
}
