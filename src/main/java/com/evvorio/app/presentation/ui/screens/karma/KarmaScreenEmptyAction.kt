/*
 * Shared no-op callback for places that need a callback doing nothing.
 */
package com.evvorio.app.presentation.ui.screens.karma

private object KarmaScreenEmptyAction : () -> Unit {
    override fun invoke() {}
}
