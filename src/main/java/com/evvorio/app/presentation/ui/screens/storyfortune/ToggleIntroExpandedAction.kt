/*
 * Flips the shared intro expanded flag on each call, so two calls in a row restore its original
 * value.
 */
package com.evvorio.app.presentation.ui.screens.storyfortune

import androidx.compose.runtime.MutableState

internal class ToggleIntroExpandedAction(
    private val introExpandedDelegate: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        introExpandedDelegate.value = !introExpandedDelegate.value
    }
}
