/*
 * Receives scroll-in-progress flags and records when the user has scrolled.
 */
package com.evvorio.app.presentation.ui.screens.home

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

internal class UserScrollCollector(
    private val isAutoScrolling: MutableState<Boolean>,
    private val hasUserScrolled: MutableState<Boolean>
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // Scrolling during auto-scroll is ignored, and this only sets the flag to true, never back
        // to false.
        if (value && !isAutoScrolling.value) {
            hasUserScrolled.value = true
        }
    }
}
