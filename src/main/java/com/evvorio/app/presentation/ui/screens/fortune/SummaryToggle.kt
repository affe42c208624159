package com.evvorio.app.presentation.ui.screens.fortune

import androidx.compose.runtime.MutableState

/** Flips the summary between collapsed and expanded. */
internal class SummaryToggle(
    private val summaryExpanded: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Each call reverses the previous one; two calls restore the original state.
        summaryExpanded.value = !summaryExpanded.value
    }
}
