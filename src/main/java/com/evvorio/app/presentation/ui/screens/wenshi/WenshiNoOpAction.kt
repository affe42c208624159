/*
 * A shared no-argument callback whose invoke does nothing at all.
 */
package com.evvorio.app.presentation.ui.screens.wenshi

internal object WenshiNoOpAction : () -> Unit {
    override fun invoke() = perform()
    fun perform() {
        /* no-op */
    }
}
