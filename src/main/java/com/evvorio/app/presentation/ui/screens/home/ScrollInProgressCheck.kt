/*
 * Reports, on each call, whether the given scroll state is currently scrolling.
 */
package com.evvorio.app.presentation.ui.screens.home

import androidx.compose.foundation.ScrollState

internal class ScrollInProgressCheck(
    private val scrollState: ScrollState
) : () -> Boolean {
    override fun invoke(): Boolean {
        return scrollState.isScrollInProgress
    }
}
