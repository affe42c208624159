/*
 * Gives the current scroll offset in pixels as a () -> Int, reading scrollState each time it is
 * called.
 */
package com.evvorio.app.presentation.ui.screens.questionfortune

import androidx.compose.foundation.ScrollState

internal class ScrollStateValue(
    private val scrollState: ScrollState,
) : () -> Int {
    override fun invoke(): Int = scrollState.value
}
