/*
 * Callback wrapper that forwards each invocation unchanged to the toggle function.
 */
package com.evvorio.app.presentation.ui.screens.karma

internal class ToggleHistory(
    private val onToggle: () -> Unit,
) : () -> Unit {
    override fun invoke() = onToggle()
}
