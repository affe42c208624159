package com.evvorio.app.presentation.ui.screens.wenshi

/**
 * A shared no-argument callback object whose invocation has no effect.
 */
internal object WenshiScreen3 : () -> Unit {
    override fun invoke() {}
}
