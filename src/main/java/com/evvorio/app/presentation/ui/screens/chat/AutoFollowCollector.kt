package com.evvorio.app.presentation.ui.screens.chat

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.flow.FlowCollector

private class AutoFollowCollector<T>(
    private val isAutoScrolling: MutableState<Boolean>,
    private val atBottomNow: State<Boolean>,
    private val autoFollow: MutableState<Boolean>,
) : FlowCollector<Boolean> {
    // Scrolling away from the bottom stops auto-follow; once scrolling ends,
    // auto-follow is on only if the list rests at the bottom.
    override suspend fun emit(scrolling: Boolean) {
        // Scrolls driven by auto-scrolling itself must not change auto-follow, or following would
        // switch itself off.
        if (isAutoScrolling.value) return
        if (scrolling) {
            // A drag that starts at the bottom leaves auto-follow as it is until the drag ends.
            if (!atBottomNow.value) autoFollow.value = false
        } else {
            autoFollow.value = atBottomNow.value
        }
    }
}
