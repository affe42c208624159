/*
 * Exposes the current scroll position, in pixels, as a no-argument function that callers can
 * invoke.
 */
package com.evvorio.app.presentation.ui.screens.home

import androidx.compose.foundation.ScrollState

/** 讀取目前捲動位置 */
internal class HomeScreenScrollValue(private val scrollState: ScrollState) : () -> Int {
    override fun invoke(): Int = scrollState.value
}
