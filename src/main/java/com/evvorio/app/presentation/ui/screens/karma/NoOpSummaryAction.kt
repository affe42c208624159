/*
 * Singleton click handler that does nothing when invoked, for summary action slots.
 */
package com.evvorio.app.presentation.ui.screens.karma

object NoOpSummaryAction : () -> Unit {
    override fun invoke() {
        // no-op
    }
}
