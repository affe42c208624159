/*
 * Wraps the share callback as a no-argument function object that only forwards the call.
 */
package com.evvorio.app.presentation.ui.screens.fortune

/** Invokes the share callback. */
internal class ShareAction(
    private val onShare: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onShare()
    }
}
