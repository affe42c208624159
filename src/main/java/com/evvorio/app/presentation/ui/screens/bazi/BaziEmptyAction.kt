/*
 * Provides a shared no-argument callback object that does nothing when invoked.
 */
package com.evvorio.app.presentation.ui.screens.bazi

internal object BaziEmptyAction : () -> Unit {
    // No-op callback.
    override fun invoke() {
    }
}
