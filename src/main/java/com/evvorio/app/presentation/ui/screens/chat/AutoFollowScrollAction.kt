/*
 * Turns auto-follow back on and animates the list to its last item in a coroutine on the given
 * scope. isAutoScrolling stays true during the scroll and is cleared in finally, even if the
 * coroutine is cancelled.
 */
package com.evvorio.app.presentation.ui.screens.chat

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Turns auto-follow back on and scrolls to the last item of the list. */
internal class AutoFollowScrollAction(
    private val scope: CoroutineScope,
    private val listState: LazyListState,
    private val autoFollow: MutableState<Boolean>,
    private val isAutoScrolling: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            autoFollow.value = true
            isAutoScrolling.value = true
            try {
                val last = listState.layoutInfo.totalItemsCount - 1
                // An empty list gives last = -1, so no scroll happens. The Int.MAX_VALUE offset
                // scrolls as far into the last item as the list allows.
                if (last >= 0) listState.animateScrollToItem(last, Int.MAX_VALUE)
            } finally {
                isAutoScrolling.value = false
            }
        }
    }
}
