/*
 * Flips the shared history expanded flag on each call, so two calls in a row restore its original
 * value.
 */
package com.evvorio.app.presentation.ui.screens.storyfortune

import androidx.compose.runtime.MutableState

internal class ToggleHistoryExpandedAction(
    private val historyExpandedDelegate: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        historyExpandedDelegate.value = !historyExpandedDelegate.value
    }
}
