/*
 * Reports whether listState is scrolling, read fresh on each call.
 */
package com.evvorio.app.presentation.ui.screens.chat

import androidx.compose.foundation.lazy.LazyListState

private class IsScrollingProvider(
    private val listState: LazyListState,
) : () -> Boolean {
    override fun invoke(): Boolean = listState.isScrollInProgress
}
